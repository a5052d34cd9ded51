/*
 * Contract for a component with int-returning initialize and exit and a method that runs a
 * DBCommand.
 */
package com.lordetor.utils.db4j;

import com.lordetor.utils.db.DBCommand;

public interface DBLogicIF {
	public int initialize() throws ClassNotFoundException;

	public int exit();

	void executeCommand(DBCommand command, long reader) throws Exception;
}
