/*
 * Checked exception for authentication failures. Its constructors are package-private, so only
 * classes in this package can create one.
 */
package com.lordetor.utils.network;

/**
 * Lỗi Authenticate
 *
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 8079890072684763018L;

	AuthenticationException() {
	}

	AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	AuthenticationException(String message) {
		super(message);
	}

	AuthenticationException(Throwable cause) {
		super(cause);
	}
	
}
