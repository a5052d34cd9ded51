/*
 * Checked exception for authentication failures; its constructors mirror Exception's and are
 * package-private, so only code in this package can create one.
 */
package com.lordetor.utils.net;

public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 8079890072684763018L;

	AuthenticationException() {
		super();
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
