package com.lordetor.utils.db;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A template of command that is used to perform a store procedure execution (by
 * using {@link java.sql.CallableStatement}, and returns a result code when
 * completed which is as the first OUT parameter of the store procedure.
 * <p>
 * Default store procedure looks like:
 * 
 * <pre>
 * {@code
 * PROCEDURE deletePlanCode
 * (
 *     retCode     OUT     integer,
 *     sitecode    IN      integer,
 *     planCode    IN      varchar,
 *     ...
 * )
 * }
 * </pre>
 * <p>
 * This command process the first OUT parameter as the result parameter and get
 * the value associated to it from database. Remember to register the type of
 * value to be returned from database when overriding
 * {@link DBCallableCmd#registerOutputParams(CallableStatement)}.
 * 
 *
 */
public abstract class DBProcResultOutCmd extends DBCallableCmd {
	/**
	 * The result code is parameter 1 of the call pattern, so subclass input parameters start at
	 * index 2.
	 */
	public static final int resultIndex = 1;

	/** Return code of business logic that is performed by DB */
	private int result;

	@Override
	protected void getOutputParams(CallableStatement callStatement)
			throws SQLException {
		super.getOutputParams(callStatement);
		// JDBC returns 0 here when the procedure leaves the result NULL.
		result = callStatement.getInt(resultIndex);
	}

	/**
	 * Registers the return value as the first OUT parameter.
	 */
	@Override
	protected void registerOutputParams(CallableStatement callStatement)
			throws SQLException {
		super.registerOutputParams(callStatement);
		// A subclass that overrides this must call super, or parameter 1 is never registered and
		// reading the result fails.
		callStatement.registerOutParameter(resultIndex, Types.INTEGER);
	}

	/**
	 * Gets return code of doing business logic
	 * 
	 * @return Return code of doing business logic
	 */
	public final int getResult() {
		// Stays 0 until invoke has completed.
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DBProcResultOutCmd [result=");
		builder.append(result);
		builder.append("]");
		return builder.toString();
	}

}
