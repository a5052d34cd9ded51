/*
 * Checked error raised by table operations, built from a message, a cause, or both.
 */
package com.lordetor.utils.cache;

public class TableException extends Exception {
	private static final long serialVersionUID = 1870650249541909323L;

	public TableException(String message) {
		super(message);
		
	}

	public TableException(Throwable e) {
		super(e);
		
	}

	public TableException(String message, Throwable cause) {
		super(message, cause);
		
	}
}
