package com.timesten.jdbc;

/**
 * Stand-in for TimesTen's pooling data source: it keeps the pool settings it is given and hands each
 * connection on to DriverManager like TimesTenDataSource.
 */
public class ObservableConnectionDS extends TimesTenDataSource {
	private int maxStatements;
	private int initialPoolSize;
	private int maxPoolSize;
	private int minPoolSize;
	private int maxIdleTime;

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}
}
