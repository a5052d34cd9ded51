/*
 * Signals that the console should end: QuitCmdLine throws it, and getOptions returns false on it,
 * which stops the command loop.
 */
package com.lordetor.utils.serviceman;

public class ApplicationExitException extends ServiceException {
	private static final long serialVersionUID = -4071278792897264820L;

	public ApplicationExitException() {
		super();
	}

	public ApplicationExitException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationExitException(String message) {
		super(message);
	}

	public ApplicationExitException(Throwable cause) {
		super(cause);
	}

}
