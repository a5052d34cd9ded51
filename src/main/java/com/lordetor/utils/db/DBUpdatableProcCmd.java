/*
 * Builds the JDBC call escape once in the constructor, one placeholder per parameter.
 */
package com.lordetor.utils.db;

/**
 * Calls the stored procedure procname with paramCount parameters.
 */
public abstract class DBUpdatableProcCmd extends DBCallableCmd {
	private final String sqlPattern;

	public DBUpdatableProcCmd(String procname, int paramCount) {
		StringBuilder builder = new StringBuilder("{call ").append(procname).append('(');
		for (int i = 0; i < paramCount; i++) {
			// "p" with 2 parameters gives "{call p(?,?)}"; zero gives "{call p()}".
			builder.append(i == 0 ? "?" : ",?");
		}
		sqlPattern = builder.append(")}").toString();
	}

	@Override
	protected String getSQLPattern() {
		return sqlPattern;
	}
}
