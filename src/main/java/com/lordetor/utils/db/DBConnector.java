package com.lordetor.utils.db;

import com.lordetor.utils.debug.DebugUtil;
import com.timesten.jdbc.ObservableConnectionDS;
import com.timesten.jdbc.TimesTenDataSource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * DB connector, returns a {@link Connection} after invoking {@link #getConn()},
 * needs to be configured. This connector is not design to be use outside of
 * DBLib.
 * <p>
 * This connector supports Connection Caching in several JDBC WDs such as
 * TimesTen or Oracle thin.
 * <p>
 * TODO: if datasource is set, DO NOT USE - data in config file - use it.
 * <p>
 * 
 * Connection-related data is loaded from a configuration file and looks like as
 * below:
 * 
 * <pre>
 * # DB Driver class to access database
 * db.driver = oracle.jdbc.driver.OracleDriver
 * 
 * # Name of data source implementation class
 * db.datasource = BasicDataSource
 * 
 * # Database connection URL
 * db.datasource.connection.url = jdbc:oracle:thin:@192.168.2.219:1521:mca
 * 
 * # Authentication user name
 * db.datasource.connection.user = user
 * 
 * # Authentication password
 * db.datasource.connection.password = password
 * 
 * # Enable or disable auto-commit mode
 * db.datasource.connection.autoCommit = FALSE
 * 
 * # Default number of rows pre-fetched
 * db.datasource.connection.defaultRowPrefetch = 20
 * 
 * # Default size of a batch value
 * db.datasource.connection.defaultBatchValue = 5
 * 
 * # Other properties are depended on oracle.jdbc.pool.InternalConnectionProperties
 * db.datasource.connection.XYZ = <see oracle connection properties for more>
 * 
 * # Fast connection fail-over enabled
 * db.datasource.fastConnectionFailoverEnabled = false
 * 
 * # Enable connection caching
 * db.datasource.connection_cached = false
 * 
 * # Enable prepared statement caching
 * db.datasource.statement_cached = false
 * 
 * # Max. cached statement limit
 * db.datasource.cache.MaxStatementsLimit = 20
 * 
 * # Max. allowed physical connections
 * db.datasource.cache.MaxLimit = 20
 * 
 * # Physical connection limit
 * db.datasource.cache.MinLimit = 20
 * 
 * # Initial physical connection size
 * db.datasource.cache.InitialLimit = 2
 * 
 * # Other properties are depended on oracle.jdbc.pool.OracleConnectionCacheImpl
 * db.datasource.cache.XYZ = <See oracle connection cache properties for more>
 * </pre>
 * 
 * Main database properties configured:
 * <ul>
 * <li> {@code db.driver}: DB Driver class to access database</li>
 * <li> {@code db.datasource}: Name of data source implementation class</li>
 * <li> ...</li>
 * </ul>
 * <p>
 * Data source connection section properties:
 * <ul>
 * <li> {@code db.datasource.connection.url}: Database connection URL</li>
 * <li> {@code db.datasource.connection.user}: Authentication user name</li>
 * <li> {@code db.datasource.connection.password}: Authentication password</li>
 * <li> {@code db.datasource.connection.autoCommit}: Enable or disable
 * auto-commit mode</li>
 * <li> {@code db.datasource.connection.XYZ}: Other properties are depended on
 * {@link oracle.jdbc.pool.InternalConnectionProperties}</li>
 * <li> ...</li>
 * </ul>
 * <p>
 * Data source general section properties:
 * <ul>
 * <li> {@code db.datasource.fastConnectionFailoverEnabled}: Fast connection
 * fail-over enabled</li>
 * <li> {@code db.datasource.connection_cached}: Enable connection caching</li>
 * <li> {@code db.datasource.statement_cached}: Enable PreparedStatement caching
 * </li>
 * <li> ...</li>
 * </ul>
 * <p>
 * Data source cache-related section properties:
 * <ul>
 * <li> {@code db.datasource.cache.MaxStatementsLimit}: Max. cached statement
 * limit</li>
 * <li> {@code db.datasource.cache.MaxLimit}: Max. allowed physical connections
 * </li>
 * <li> {@code db.datasource.cache.MinLimit}: Physical connection limit</li>
 * <li> {@code db.datasource.cache.InitialLimit}: Initial physical connection
 * size</li>
 * <li> {@code db.datasource.cache.XYZ}: Other properties are depended on
 * {@link oracle.jdbc.pool.OracleConnectionCacheImpl}</li>
 * <li> ...</li>
 * </ul>
 * <p>
 * <b> WARNING:</b><br/>
 * If data source is not set, this will use {@link OracleDriver} instead.
 * <p>
 * TODO: change logic here, ONLY USE CONFIG FILE DATA.
 * 
 * 
 *
 */
public class DBConnector implements Connector {
	
	/**
	 * Set only when no data source could be built; getConn() then opens raw connections through
	 * it.
	 */
	private Driver driver = null;
	private DataSource dataSource = null;
	/**
	 * Set only by the PoolingDataSource branch, and closed directly by shutdownDataSource().
	 */
	private ObjectPool<Object> connectionPool = null;
	private final DBConfig config;

	/**
	 * The data source is built here. A driver class named by db.driver that is not on the
	 * classpath fails construction with ClassNotFoundException.
	 */
	public DBConnector(DBConfig config) throws ClassNotFoundException {
		this.config = config;
		setupDataSource();
	}

	/**
	 * Without a data source, every call opens a new physical connection and sets auto-commit
	 * itself. With one, the connection is borrowed and its auto-commit comes from the data source
	 * setup.
	 */
	@Override
	public synchronized Connection getConn() throws SQLException {
		Connection connection = null;
		DBConfig.DataSourceConfig dsConfig = config.getDSConfig();

		if (dataSource == null) {
			Properties properties = dsConfig.getConnectionProperties();
			connection = driver.connect(dsConfig.getDBUrl(), properties);
			connection.setAutoCommit(dsConfig.isAutocommit());
		} else
			connection = dataSource.getConnection();

		return connection;
	}

	/**
	 * TODO: this can be implemented via reflection?
	 * 
	 * @throws ClassNotFoundException
	 */
	public void setupDataSource() throws ClassNotFoundException {
		DBConfig.DataSourceConfig dsConfig = config.getDSConfig();
		Properties cacheProperties = dsConfig.getCacheProperties();

		// Loading the class lets a JDBC driver register with DriverManager, which the
		// PoolingDataSource branch connects through.
		Class.forName(config.getDriver());
		// If driver class not found, throws exception here.

		if (config.getDataSource().equalsIgnoreCase("BasicDataSource")
				|| config.getDataSource().equalsIgnoreCase(
						"org.apache.commons.dbcp.BasicDataSource")) {
			/**
			 * Apache BasicDataSource Create a connection pool using the
			 * DriverManager
			 */

			BasicDataSource ds = new BasicDataSource();
			ds.setDriverClassName(config.getDriver());
			ds.setUsername(dsConfig.getUsername());
			ds.setPassword(dsConfig.getPassword());
			ds.setUrl(dsConfig.getDBUrl());
			ds.setDefaultAutoCommit(dsConfig.isAutocommit());

			ds.setPoolPreparedStatements(dsConfig.isPreparedStmtCached());

			// Cache keys use the Oracle cache property names and are mapped onto DBCP settings
			// here. Unrecognised keys fall through to connection properties.
			Iterator<Map.Entry<Object, Object>> entries = cacheProperties.entrySet()
					.iterator();
			while (entries.hasNext()) {
				Map.Entry<Object, Object> entry = entries.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				try {
					if (key.equals("MaxStatementsLimit")) {
						ds.setMaxOpenPreparedStatements(Integer
								.parseInt(value));
					} else if (key.equals("InitialLimit")) {
						ds.setInitialSize(Integer.parseInt(value));
					} else if (key.equals("MaxLimit")) {
						ds.setMaxActive(Integer.parseInt(value));
					} else if (key.equals("MinLimit")) {
						ds.setMinIdle(Integer.parseInt(value));
					} else if (key.equals("InactivityTimeout")) {
						// Configured in seconds; for example 300 becomes 300000 ms.
						ds.setMinEvictableIdleTimeMillis(1000 * Long
								.parseLong(value));
					} else if (key.equals("MaxWait")) {
						// Both MaxWait (milliseconds) and ConnectionWaitTimeout (seconds) write
						// maxWait. Properties iterates in hash order, not file order, so the one
						// seen last wins.
						ds.setMaxWait(Long.parseLong(value));
					} else if (key.equals("TimeToLiveTimeout")) {
						// not supported by BasicDataSource
					} else if (key.equals("AbandonedConnectionTimeout")) {
						ds.setRemoveAbandonedTimeout(Integer
								.parseInt(value));
					} else if (key.equals("PropertyCheckInterval")) {
						// Seconds to milliseconds. Idle testing is switched on so each eviction
						// run also validates idle connections.
						ds.setTimeBetweenEvictionRunsMillis(1000 * Long
								.parseLong(value));
						ds.setTestWhileIdle(true);
					} else if (key.equals("ClosestConnectionMatch")) {
						// not supported by BasicDataSource
					} else if (key.equals("ConnectionWaitTimeout")) {
						ds.setMaxWait(1000 * Long.parseLong(value));
					} else if (key.equals("LowerThresholdLimit")) {
						// not supported by BasicDataSource
					} else if (key.equals("ValidateConnection")) {
						// Any value other than "true" (any case) turns off both borrow and return
						// validation.
						ds.setTestOnBorrow(Boolean.parseBoolean(value));
						ds.setTestOnReturn(Boolean.parseBoolean(value));
					} else {
						ds.addConnectionProperty(key, value);
					}
				} catch (NumberFormatException e) {
					// even if the key failed to parse as an integer,
					// continue on to other configuration parameters
					e.printStackTrace();
				}
			}

			// Added after the cache leftovers, so a connection property with the same key replaces
			// one added above.
			entries = dsConfig.getConnectionProperties().entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<Object, Object> entry = entries.next();
				try {
					ds.addConnectionProperty(
							entry.getKey().toString(), 
							entry.getValue().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			dataSource = ds;
		} else if (config.getDataSource()
				.equalsIgnoreCase("PoolingDataSource")
				|| config.getDataSource().equalsIgnoreCase(
						"org.apache.commons.dbcp.PoolingDataSource")) {
			/**
			 * Apache PoolingDataSource Create a connection pool using the
			 * DriverManager
			 */

			// Create an object pool to contain our active connections
			connectionPool = new GenericObjectPool<Object>(
					null);

			// Create the ConnectionFactory
			Properties properties = dsConfig.getConnectionProperties();
			@SuppressWarnings("unchecked")
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
					dsConfig.getDBUrl(), properties);

			// Constructing this factory registers it with connectionPool as the pool's object
			// factory, so the unused local must stay. Arguments: no statement pool, no validation
			// query, read-only off.
			PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(
					connectionFactory,
					connectionPool, 
					null, 
					null, 
					false, 
					dsConfig.isAutocommit());

			poolableConnectionFactory.setDefaultAutoCommit(dsConfig
					.isAutocommit());

			// Connections closed by callers go back into connectionPool.
			this.dataSource = new PoolingDataSource(connectionPool);
		} else if (config.getDataSource().equalsIgnoreCase("OracleDataSource")
				|| config.getDataSource().equalsIgnoreCase(
						"oracle.jdbc.pool.OracleDataSource")) {
			/**
			 * OracleDataSource with Connection Caching
			 */
			try {
				// Create an OracleDataSource instance and set its implicit
				// caching
				// enabled property
				OracleDataSource ds = new OracleDataSource();

				ds.setUser(dsConfig.getUsername());
				ds.setPassword(dsConfig.getPassword());
				ds.setURL(dsConfig.getDBUrl());

				ds.setConnectionCachingEnabled(dsConfig.isConnectionCached());
				ds.setImplicitCachingEnabled(dsConfig.isPreparedStmtCached());
				ds.setFastConnectionFailoverEnabled(dsConfig
						.getFastConnectionFailoverEnabled());

				Properties properties = dsConfig.getConnectionProperties();
				ds.setConnectionProperties(properties);

				// A negative timeout leaves the driver's default in place.
				if (dsConfig.getLoginTimeout() >= 0)
					ds.setLoginTimeout(dsConfig.getLoginTimeout());

				// Passed through unchanged; the cache keys are Oracle's own names here.
				ds.setConnectionCacheProperties(cacheProperties);

				dataSource = ds;
			} catch (SQLException e) {
				// Leaves dataSource null, so the OracleDriver fallback below applies.
				DebugUtil.printStackTrace(this, e);
				this.dataSource = null;
			}
		} else if (config.getDataSource().equalsIgnoreCase("TimesTenDataSource")
				|| config.getDataSource().equalsIgnoreCase(
						"com.timesten.jdbc.TimesTenDataSource")) {
			try {
				TimesTenDataSource datasource = null;
				// Only the five keys below are read for the pooled TimesTen source; any other
				// cache key is ignored.
				if (dsConfig.isConnectionCached()) {
					ObservableConnectionDS pds = new ObservableConnectionDS();
					datasource = pds;
					Iterator<Map.Entry<Object, Object>> entries = cacheProperties.entrySet()
							.iterator();
					while (entries.hasNext()) {
						Map.Entry<Object, Object> entry = entries.next();
						String key = entry.getKey().toString();
						String value = entry.getValue().toString();
						try {
							if (key.equals("MaxStatementsLimit")) {
								pds.setMaxStatements(Integer.parseInt(value));
							} else if (key.equals("InitialLimit")) {
								pds.setInitialPoolSize(Integer.parseInt(value));
							} else if (key.equals("MaxLimit")) {
								pds.setMaxPoolSize(Integer.parseInt(value));
							} else if (key.equals("MinLimit")) {
								pds.setMinPoolSize(Integer.parseInt(value));
							} else if (key.equals("InactivityTimeout")) {
								pds.setMaxIdleTime(Integer.parseInt(value));
							}
						} catch (NumberFormatException e) {
							// even if the key failed to parse as an integer,
							// continue on to other configuration parameters
							e.printStackTrace();
						}
					}
				} else {
					datasource = new TimesTenDataSource();
				}
				// Applies to both the pooled and the plain TimesTen source.
				datasource.setUser(dsConfig.getUsername());
				datasource.setPassword(dsConfig.getPassword());
				datasource.setUrl(dsConfig.getDBUrl());
				dataSource = datasource;
			} catch (Exception ex) {
				DebugUtil.printStackTrace(this, ex);
				this.dataSource = null;
			}
		}

		// Reached for an unrecognised db.datasource name or a failed setup. It always uses
		// OracleDriver, whatever db.driver names.
		if (dataSource == null) {
			driver = new OracleDriver();
		}
	}

	/**
	 * Re-runs setup over the current fields; the earlier data source is only released through
	 * exit().
	 */
	public void init() throws ClassNotFoundException {
		setupDataSource();
	}

	public void exit() {
		shutdownDataSource();
	}

	public void printDataSourceStats(DataSource ds) throws SQLException {
	}

	/**
	 * Only these three kinds are closed; any other data source is just dropped. Close failures are
	 * swallowed, and clearing the field makes a second call a no-op.
	 */
	public void shutdownDataSource() {
		if (dataSource != null) {
			try {
				if (dataSource instanceof BasicDataSource) {
					((BasicDataSource) dataSource).close();
				} else if (dataSource instanceof OracleDataSource) {
					((OracleDataSource) dataSource).close();
				} else if (dataSource instanceof PoolingDataSource) {
					// The pool is closed rather than the wrapping data source, which holds no
					// resources of its own.
					connectionPool.close();
				}
			} catch (Exception ex) {

			}
			dataSource = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Last-resort release if exit() was never called.
		shutdownDataSource();
		super.finalize();
	}
}
