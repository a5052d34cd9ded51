package com.sun.xml.internal.ws.util;

/**
 * Stand-in for the JDK-internal exception of the same name, gone since Java 11.
 */
public class UtilException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UtilException(String message) {
		super(message);
	}
}
