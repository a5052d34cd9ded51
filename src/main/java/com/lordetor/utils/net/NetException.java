/*
 * Checked exception for the net package; its constructors are package-private, so only code in
 * this package can create it.
 */
package com.lordetor.utils.net;

public class NetException extends Exception {
	private static final long serialVersionUID = 8079890072684763018L;

	NetException() {
		super();
	}

	NetException(String message, Throwable cause) {
		super(message, cause);
	}

	NetException(String message) {
		super(message);
	}

	NetException(Throwable cause) {
		super(cause);
	}

}
