package com.lordetor.utils.db;

import com.lordetor.utils.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Configuration wrapper of DB connector.
 * <p>
 * Standard configure file for DB looks like as:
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
 * Main DB properties configured:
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
 * <li> {@code db.datasource.connection.autoCommit}: Enable or disable auto-commit mode</li>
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
 *
 */
public class DBConfig extends Config {

	/**
	 * Configuration wrapper of DB data source connector
	 */
	public class DataSourceConfig {
		/**
		 * Gets default content of data source config for customer.
		 * 
		 * @return
		 */
		protected String getComment() {
			// Each line starts with '#', so the sample reads as comments in a properties file.
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			PrintStream writer = new PrintStream(s);
			writer.println("#db.datasource.connection.url=jdbc:oracle:thin:@192.168.2.219:1521:mca");
			writer.println("#db.datasource.connection.user=APPUSER");
			writer.println("#db.datasource.connection.password=<password>");
			writer.println("#db.datasource.connection.autoCommit=FALSE");
			writer.println("#db.datasource.connection.defaultRowPrefetch=20");
			writer.println("#db.datasource.connection.defaultBatchValue=5");
			writer.println("#db.datasource.connection.XYZ=<see oracle connection properties for more>");

			writer.println("#db.datasource.fastConnectionFailoverEnabled=false");
			writer.println("#db.datasource.connection_cached=false");
			writer.println("#db.datasource.statement_cached=false");

			writer.println("#db.datasource.cache.MaxStatementsLimit=20");
			writer.println("#db.datasource.cache.MaxLimit=20");
			writer.println("#db.datasource.cache.InitialLimit=2");
			writer.println("#db.datasource.cache.XYZ=<See oracle connection cache properties for more>");
			return s.toString();
		}

		/**
		 * Gets the default setting for DB data source connector
		 */
		protected void setDefault() {
			// Each setter writes back the current value, so keys already loaded keep their values
			// and missing ones get the getter defaults.
			setDBUrl(getDBUrl());
			setUsername(getUsername());
			setPassword(getPassword());
			setAutocommit(isAutocommit());
			setDefaultExecuteBatch(getDefaultExecuteBatch());
			setDefaultRowPrefetch(getDefaultRowPrefetch());
			setFastConnectionFailoverEnabled(getFastConnectionFailoverEnabled());
			setConnectionCached(isConnectionCached());
			setPreparedStmtCached(isPreparedStmtCached());

			// Default cache properties
			Properties properties = new Properties();
			// These cache keys are always overwritten, whatever was loaded; they are stored under
			// the "db.datasource.cache." prefix.
			properties.setProperty("MaxStatementsLimit", "20");
			properties.setProperty("InitialLimit", "2");
			properties.setProperty("XYZ", 
					"<See oracle connection cache properties for more>");
			setCacheProperties(properties);
		}

		/**
		 * Gets linker pointed to DB
		 * 
		 * @return Linker pointed to DB
		 */
		public String getDBUrl() {
			return getKey("db.datasource.connection", "url",
					"jdbc:oracle:thin:@192.168.2.219:1521:mca");
		}

		/**
		 * Sets linker pointed to DB
		 * 
		 * @param newvalue
		 *            Linker pointed to DB
		 */
		public void setDBUrl(String newvalue) {
			setKey("db.datasource.connection", "url", newvalue);
		}

		/**
		 * Gets user name used to authenticate access to DB
		 * 
		 * @return User name used to authenticate access to DB
		 */
		public String getUsername() {
			return getKey("db.datasource.connection", "user", "user");
		}

		public void setUsername(String username) {
			setKey("db.datasource.connection", "user", username);
		}

		/**
		 * Gets password used to authenticate access to DB
		 * 
		 * @return Password used to authenticate access to DB
		 */
		public String getPassword() {
			return getKey("db.datasource.connection", "password",
					"password");
		}

		/**
		 * Sets password used to authenticate access to DB
		 * 
		 * @param newvalue
		 *            Password
		 **/
		public void setPassword(String newvalue) {
			setKey("db.datasource.connection", "password", newvalue);
		}

		/**
		 * Gets default number of rows pre-fetched in DB
		 * 
		 * @return Default number of rows pre-fetched in DB
		 */
		public int getDefaultRowPrefetch() {
			// -1 when the key is absent or empty.
			return getKeyInt("db.datasource.connection",
					"defaultRowPrefetch", -1);
		}

		/**
		 * Sets default number of rows pre-fetched in DB
		 * 
		 * @param newvalue
		 *            Number of rows pre-fetched in DB
		 */
		public void setDefaultRowPrefetch(int newvalue) {
			setKeyInt("db.datasource.connection", "defaultRowPrefetch",
					newvalue);
		}

		/**
		 * Gets default size of a batch value is executed
		 * 
		 * @return Default size of a batch value is executed
		 */
		public int getDefaultExecuteBatch() {
			return getKeyInt("db.datasource.connection",
					"defaultBatchValue", -1);
		}

		/**
		 * Sets default size of a batch value is executed
		 * 
		 * @param newvalue Size of a batch value is executed
		 */
		public void setDefaultExecuteBatch(int newvalue) {
			setKeyInt("db.datasource.connection", "defaultBatchValue",
					newvalue);
		}

		/**
		 * Checks whether DB connection is auto-committed
		 * 
		 * @return true if DB connection is auto-committed
		 */
		public boolean isAutocommit() {
			return getKeyBoolean("db.datasource.connection",
					"autoCommit", false);
		}

		/**
		 * Sets auto-commit mode for DB connection
		 * 
		 * @param newvalue
		 *            true or false for enable and disable auto-committed mode
		 *            respectively.
		 */
		public void setAutocommit(boolean newvalue) {
			setKeyBoolean("db.datasource.connection", "autoCommit",
					newvalue);
		}

		/**
		 * Gets waiting time in second that indicates time to wait for
		 * connection though oracle not supports to wait for reusable
		 * connections.
		 * <p>
		 * It's zero, means infinite timeout.
		 * 
		 * @return Time to wait for connect time out, in second
		 */
		public int getLoginTimeout() {
			// Not written by setDefault, so it appears in the file only once set.
			return getKeyInt("db.datasource.connection",
					"loginTimeout", 0);
		}

		/**
		 * Sets waiting time in second that indicates time to wait for
		 * connection though oracle not supports to wait for reusable
		 * connections.
		 * <p>
		 * It's zero, means infinite timeout.
		 * 
		 * @param newvalue
		 * @see #getLoginTimeout()
		 */
		public void setLoginTimeout(int newvalue) {
			setKeyInt("db.datasource.connection", "loginTimeout", newvalue);
		}

		/**
		 * TODO: GET RID OF THIS PARAM OUT OF CONFIG
		 * 
		 * @return
		 */
		public boolean getFastConnectionFailoverEnabled() {
			return getKeyBoolean("db.datasource", "fastConnectionFailoverEnabled", false);
		}

		/**
		 * TODO: GET RID OF THIS PARAM OUT OF CONFIG
		 * 
		 * @param newvalue
		 */
		public void setFastConnectionFailoverEnabled(boolean newvalue) {
			setKeyBoolean("db.datasource", "fastConnectionFailoverEnabled", newvalue);
		}

		/**
		 * Checks connection caching is enabled/disabled
		 * 
		 * @return true is set otherwise false 
		 */
		public boolean isConnectionCached() {
			// An absent key reads true here.
			return getKeyBoolean("db.datasource", "connection_cached", true);
		}

		/**
		 * Defines caching connection enabled 
		 * 
		 * @param newvalue cache property supported by time ten jdbc driver. 
		 */
		public void setConnectionCached(boolean newvalue) {
			setKeyBoolean("db.datasource", "connection_cached", newvalue);
		}

		/**
		 * Checks whether prepared stmt cached is enabled/disabled
		 * 
		 * @return true if enabled, otherwise false
		 */
		public boolean isPreparedStmtCached() {
			return getKeyBoolean("db.datasource", "statement_cached", false);
		}

		/**
		 * Defines enabling prepared statement caching
		 * 
		 * @param newvalue prepared statement cache value
		 */
		public void setPreparedStmtCached(boolean newvalue) {
			setKeyBoolean("db.datasource", "statement_cached", newvalue);
		}

		/**
		 * Gets connection cached properties that are applied in
		 * OracleConnectionCacheImpl.
		 * 
		 * @return Every caching related properties.
		 */
		public Properties getCacheProperties() {
			// Keys come back without the "db.datasource.cache." prefix, e.g. "MaxLimit".
			return getKeys("db.datasource.cache", true);
		}

		/**
		 * Sets cache properties , these properties are applied in
		 * OracleConnectionCacheImpl.
		 * 
		 * @param prop
		 *            Cache properties to be set.
		 * @see OracleConnectionCacheImpl
		 */
		public void setCacheProperties(Properties prop) {
			appendKeys("db.datasource.cache", prop);
		}

		/**
		 * Gets connection properties associated with the DB connection caching
		 * system ({@link OracleConnectionCacheImpl}).
		 * 
		 * @return Every connection related properties.
		 */
		public Properties getConnectionProperties() {
			// Includes url, user and password, stripped of the "db.datasource.connection." prefix.
			return getKeys("db.datasource.connection", true);
		}

		/**
		 * Sets connection properties associated with the DB caching system
		 * ({@link OracleConnectionCacheImpl}).
		 * 
		 * @param prop
		 *            Connection properties to be set.
		 * @see OracleConnectionCacheImpl ,
		 *      {@link oracle.jdbc.pool.InternalConnectionProperties}
		 */
		public void setConnectionProperties(Properties prop) {
			appendKeys("db.datasource.connection", prop);
		}
	}

	/**
	 * The inner instance reads and writes this Config's own properties.
	 */
	private final DataSourceConfig dataSourceConfig = new DataSourceConfig();

	/**
	 * Creates the configuration from the given file and loads it.
	 * 
	 * @param filename
	 * @throws Exception
	 */
	public DBConfig(String filename) throws Exception {
		super(filename);
		// Safe to call here: field initializers have run after super(), so setDefault finds
		// dataSourceConfig set. A missing file is written with defaults.
		load();
	}

	/**
	 * Gets DB driver
	 * 
	 * @return DB driver in format as: oracle.jdbc.driver.OracleDriver
	 */
	public String getDriver() {
		return getKey("db", "driver",
				"oracle.jdbc.driver.OracleDriver");
	}

	/**
	 * Sets driver for DB
	 * 
	 * @param newvalue
	 *            DB driver format as: oracle.jdbc.driver.OracleDriver
	 */
	public void setDriver(String newvalue) {
		
		setKey("db", "driver", newvalue);
	}

	/**
	 * Gets data source implementation class
	 * 
	 * @return Data source name
	 */
	public String getDataSource() {
		return getKey("db", "datasource", "BasicDataSource");
	}

	/**
	 * Sets data source implementation class
	 * 
	 * @param newvalue
	 */
	public void setDataSource(String newvalue) {

		setKey("db", "datasource", newvalue);
	}

	@Override
	protected String getComment() {
		// Written as the header comment of the stored file.
		return "DBConnector Configurations";
	}

	@Override
	protected void setDefault() {
		setDriver(getDriver());
		setDataSource(getDataSource());
		// db.* keys first, then the data source keys.
		dataSourceConfig.setDefault();
	}

	/**
	 * Gets configuration of DB connector
	 * 
	 * @return
	 */
	public final DataSourceConfig getDSConfig() {
		return dataSourceConfig;
	}

}
