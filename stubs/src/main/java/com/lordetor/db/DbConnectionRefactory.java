package com.lordetor.db;

import java.sql.SQLException;

/**
 * Stand-in for the maker's connection pool hook: the pool hands each of its connections to it to be wrapped.
 */
public interface DbConnectionRefactory {
	DbConnection refactory(int index, DbConnection conn) throws SQLException;
}
