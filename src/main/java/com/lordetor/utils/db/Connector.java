package com.lordetor.utils.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implementations decide whether each call opens a new connection or takes one from a pool.
 */
public interface Connector {

	/**
	 * Prepare connection to the database if data source is not set, otherwise,
	 * it will get from the connection pool.
	 * 
	 * @return A database connection
	 * @throws SQLException
	 */
	Connection getConn() throws SQLException;

}
