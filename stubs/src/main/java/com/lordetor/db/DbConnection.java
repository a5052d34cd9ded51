package com.lordetor.db;

import java.sql.Connection;

/**
 * Stand-in for the maker's connection pool type: one JDBC connection of the pool.
 */
public class DbConnection {
	private final Connection connection;

	public DbConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
