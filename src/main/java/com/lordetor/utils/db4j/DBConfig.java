package com.lordetor.utils.db4j;

/**
 * The settings of db.DBConfig under the names that DBConnector reads.
 */
public class DBConfig extends com.lordetor.utils.db.DBConfig {
	public DBConfig(String filename) throws Exception {
		super(filename);
	}

	/**
	 * DBConnector compares this without regard to case against BasicDataSource, PoolingDataSource
	 * and OracleDataSource; any other value leaves it with a plain OracleDriver.
	 */
	public String getDSStrategy() {
		return getDataSource();
	}

	public String getUsername() {
		return getDSConfig().getUsername();
	}

	public String getPassword() {
		return getDSConfig().getPassword();
	}

	public String getDBUrl() {
		return getDSConfig().getDBUrl();
	}

	public boolean isAutocommit() {
		return getDSConfig().isAutocommit();
	}

	/**
	 * @return the initial pool size, db.datasource.cache.InitialLimit
	 */
	public int getThreadCount() {
		// DBConnector passes this to BasicDataSource as its initial size; 0 is the default given
		// to getKeyInt.
		return getKeyInt("db.datasource.cache", "InitialLimit", 0);
	}
}
