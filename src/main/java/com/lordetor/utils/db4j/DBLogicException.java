/*
 * Checked exception that carries another exception as its cause.
 */
package com.lordetor.utils.db4j;

public class DBLogicException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBLogicException(Exception e) {
		super(e);
	}
}
