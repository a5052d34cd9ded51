package com.lordetor.netcomp.ioserver.interfaces;

import java.io.IOException;

/**
 * Stand-in for the maker's socket IO engine's failure.
 */
public class NetCompException extends IOException {
	private static final long serialVersionUID = 1L;

	public NetCompException(String message) {
		super(message);
	}
}
