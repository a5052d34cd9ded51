/*
 * Implements DbConnectionRefactory by wrapping each given connection, together with its index, in
 * a new DbConnectionExtra.
 */
package com.lordetor.utils.db4j;

import com.lordetor.db.DbConnection;
import com.lordetor.db.DbConnectionRefactory;

import java.sql.SQLException;

public class DbConnectionRefactoryImpl implements DbConnectionRefactory {

	@Override
	public DbConnection refactory(int index, DbConnection conn) throws SQLException {
		return new DbConnectionExtra(index,conn);
	}

}
