/*
 * Checked exception raised by the packet and message code here. Its package-private constructors
 * restrict creation to this package.
 */
package com.lordetor.utils.network;

/**
 * 用于网络通信结构中的异常
 *
 */
public class NetException extends Exception {
	private static final long serialVersionUID = 8079890072684763018L;

	NetException() {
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
