package com.lordetor.utils.db4j;

import com.lordetor.db.DbConnection;

/**
 * A pool connection that knows its index in the pool.
 */
public class DbConnectionExtra extends DbConnection {
	private final int index;

	public DbConnectionExtra(int index, DbConnection conn) {
		// Reuses the given connection's underlying Connection instead of opening another.
		super(conn.getConnection());
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}
}
