package com.lordetor.utils.db;

import com.lordetor.utils.text.ToString;
import com.lordetor.utils.text.ToStringBuilder;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 
 * Abstract Stored procedure updatable command that assumes that all the stored
 * procedures return int.
 *
 */
public abstract class DBResultOutUpdatableProcCmd extends DBUpdatableProcCmd {

	public DBResultOutUpdatableProcCmd(String procname, int paramCount) {
		super(procname, paramCount);
	}

	/**
	 * As in DBProcResultOutCmd, the result occupies parameter 1, so the procedure's own parameters
	 * begin at 2.
	 */
	public static final int resultIndex = 1;

	/** Return code of business logic that is performed by DB */
	private int result;

	@Override
	protected void getOutputParams(CallableStatement callStatement)
			throws SQLException {
		super.getOutputParams(callStatement);
		// A NULL result from the procedure reads as 0.
		result = callStatement.getInt(resultIndex);
	}

	/**
	 * Registers the return value as the first OUT parameter.
	 */
	@Override
	protected void registerOutputParams(CallableStatement callStatement) throws SQLException {
		super.registerOutputParams(callStatement);
		callStatement.registerOutParameter(resultIndex, Types.INTEGER);
	}

	/**
	 * Gets return code of doing business logic
	 * 
	 * @return Return code of doing business logic
	 */
	public final int getResult() {
		return result;
	}

	public final void setResult(int result) {
		this.result = result;
	}

	/**
	 * Subclasses add fields by overriding this and calling super.
	 */
	public ToString toBuilder(ToString builder) {

		builder.appendField("result", result);

		return builder;
	}
	
	@Override
	public final String toString() {
		// Final, so subclasses change the output only through toBuilder; the runtime class name
		// heads it.
		return toBuilder(new ToStringBuilder(getClass().getSimpleName(), true)).toString();
	}
}
