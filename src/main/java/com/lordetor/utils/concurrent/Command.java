/*
 * A unit of work run against a CommandProcessing context.
 */
package com.lordetor.utils.concurrent;

public interface Command {
	void invoke(CommandProcessing context) throws Exception;
}
