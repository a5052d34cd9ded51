package com.lordetor.utils.db;

import java.sql.Connection;
import java.sql.Statement;

/**
 * A command that runs on a database connection.
 */
public abstract class DBCommand {
	public abstract void invoke(Connection conn) throws Exception;

	/**
	 * Closes the statement, if any, without throwing.
	 */
	protected void closeItem(Statement statement) {
		// A null statement is skipped and close errors are swallowed.
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
	}
}
