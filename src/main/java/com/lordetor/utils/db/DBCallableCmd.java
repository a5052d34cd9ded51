package com.lordetor.utils.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public abstract class DBCallableCmd extends DBCommand {

	@Override
	public void invoke(Connection conn) throws Exception {
		CallableStatement callStatement = null;
		try {
			// The statement is closed in finally even when a step throws; the connection is not
			// closed here and stays with the caller.
			callStatement = conn.prepareCall(getSQLPattern());
			setInputParams(callStatement);
			// OUT parameters must be registered before execution, or their values cannot be read
			// afterwards.
			registerOutputParams(callStatement);
			callStatement.executeUpdate();
			// Output values are only available after execution.
			getOutputParams(callStatement);
		} finally {
			closeItem(callStatement);
		}
	}

	/**
	 * Sets input parameters values. Overrides this method when one's using
	 * in/in-out parameters. TODO: make this set abstract?
	 * 
	 * @param callStatement
	 * @throws SQLException
	 */
	protected void setInputParams(CallableStatement callStatement)
			throws SQLException {

	}

	/**
	 * Retrieves values from out/inout parameters. Overrides this method when
	 * one's using out/in-out parameters. TODO: make this retrieval abstract?
	 * 
	 * @param callStatement
	 * @throws SQLException
	 */
	protected void getOutputParams(CallableStatement callStatement)
			throws SQLException {
	}

	/**
	 * Registers output parameters. Overrides this method when one's using
	 * out/in-out parameters. TODO: make this registration abstract?
	 * 
	 * @param callStatement
	 * @throws SQLException
	 */
	protected void registerOutputParams(CallableStatement callStatement)
			throws SQLException {
	}

	/**
	 * SQL pattern to be called by JDBC API. It is usually looked like as:
	 * 
	 * <pre>
	 * {@code proc_name (param0, param1, ...);}
	 * </pre>
	 * 
	 * or
	 * 
	 * <pre>
	 * {@code ? = call proc_name (param0, param1, ...)}
	 * </pre>
	 * 
	 * Refer {@link Connection#prepareCall(String)} for more detail.
	 * 
	 * @return
	 */
	protected abstract String getSQLPattern();

}
