/*
 * Builds and hands out JDBC connections from the settings in a DBConfig. The constructor runs
 * init, which loads the driver class and picks a DataSource by the configured strategy name; when
 * none is chosen, getConn connects through an OracleDriver instead. exit, also run from finalize,
 * closes the chosen source, and testDBConnection retries a probe query until the database answers,
 * keeping dbConnAlive false meanwhile.
 */
package com.lordetor.utils.db4j;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

public class DBConnector {
	private Driver driver = null;
	private DataSource dataSource = null; // DataSource interface definition in
											// javax.sql
	private ObjectPool connectionPool = null;
	private final DBConfig config;
	private boolean dbConnAlive =true;


	public DBConnector(DBConfig config) throws ClassNotFoundException {
		super();
		this.config = config;
		init();

	}

	public synchronized Connection  getConn() throws SQLException {
		Connection connection = null;
		if (dataSource == null) {// not use datasource
			// create oracle properties
			Properties properties = new Properties();
            properties.setProperty("user", config.getUsername());
            properties.setProperty("password", config.getPassword());
			connection = driver.connect(config.getDBUrl(), properties);
			connection.setAutoCommit(config.isAutocommit());
		} else {
			connection = dataSource.getConnection();
			// Autocommit is set here as well because not every strategy's source gets a default
			// for it; the OracleDataSource built in setupDataSource has none.
			connection.setAutoCommit(config.isAutocommit());
		}
		
		return connection;
	}

	public void init() throws ClassNotFoundException {
		System.out.println("DBconnector.init()");
		setupDataSource();
	}

	public void exit() {
		shutdownDataSource();
	}

	public static void main(String[] args) throws Exception {
		DBConfig config = new DBConfig("./config/db.properties");
		DBConnector connector = new DBConnector(config);
		Connection cnn = connector.getConn();
		String sql = "select * from icbservice";
		PreparedStatement pstmtTestConnection = cnn
				.prepareStatement(sql);
		ResultSet res = pstmtTestConnection.executeQuery();

		while (res.next()) {
			System.out.println("service_type=" + res.getString("service_type"));
		}
	}

	public void setupDataSource() throws ClassNotFoundException {
		System.out.println("setupDataSource()");
		// Loads the configured driver class so DriverManager-based sources can find it; an unknown
		// name fails the constructor with ClassNotFoundException.
		Class.forName(config.getDriver());
		// Strategy names are compared ignoring case; an unmatched name leaves dataSource null, and
		// a null name throws NullPointerException here.
		if (config.getDSStrategy().equalsIgnoreCase("BasicDataSource")) {
			System.out.println("BasicDataSource");
			BasicDataSource ds = new BasicDataSource();
			ds.setDriverClassName(config.getDriver());
			ds.setUsername(config.getUsername());
			ds.setPassword(config.getPassword());
			ds.setUrl(config.getDBUrl());
			ds.setInitialSize(config.getThreadCount());
			ds.setDefaultAutoCommit(config.isAutocommit());
			this.dataSource = ds;
		} else if (config.getDSStrategy().equalsIgnoreCase("PoolingDataSource")) {
			System.out.println("PoolingDataSource");
			// First, we'll create a ConnectionPool for our
			// datasource
			connectionPool = new GenericObjectPool(null);

			// Set properties for oracle driver
			Properties properties = new Properties();
			properties.setProperty("user", config.getUsername());
			properties.setProperty("password", config.getPassword());

			// Next, we'll create a ConnectionFactory that the
			// pool will use to create Connections
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
					config.getDBUrl(), properties);

			// Now we'll create the PoolableConnectionFactory,
			// which wraps
			// the "real" Connections created by the
			// ConnectionFactory with the classes that implement
			// the
			// pooling functionality.
			PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(
					connectionFactory, connectionPool, null, null, false, config
							.isAutocommit());
			// The factory is kept only in a local variable because its constructor registers it
			// with connectionPool, which is how the pool later creates connections; its autocommit
			// default is given both there and here.
			poolableConnectionFactory.setDefaultAutoCommit(config
					.isAutocommit());

			// Finally, we create the PoolingDataSource itself...
			this.dataSource = new PoolingDataSource(connectionPool);
		} else if (config.getDSStrategy().equalsIgnoreCase("OracleDataSource")) {
			// If the Oracle source cannot be built, the error is printed and dataSource stays
			// null, so the driver fallback below takes over.
			try {
				OracleDataSource ds = new OracleDataSource();
				ds.setUser(config.getUsername());
				ds.setPassword(config.getPassword());
				ds.setURL(config.getDBUrl());
				this.dataSource = ds;
			} catch (SQLException e) {
				e.printStackTrace();
				this.dataSource = null;
			}
		}
		// Covers an unmatched strategy or a failed OracleDataSource: getConn then connects through
		// this driver directly with user and password properties.
		if (this.dataSource == null) {
			driver = new OracleDriver();
		}
	}

	public void printDataSourceStats(DataSource ds) throws SQLException {

	}

	public void shutdownDataSource() {
		
		// Each source type is closed its own way; for PoolingDataSource the pool itself is closed.
		// Any failure while closing is ignored, and the driver fallback needs no cleanup.
		if (dataSource != null) {
			try {
				if (dataSource instanceof BasicDataSource) {
					((BasicDataSource) dataSource).close();
				} else if (dataSource instanceof OracleDataSource) {
					((OracleDataSource) dataSource).close();
				} else if (dataSource instanceof PoolingDataSource) {
					connectionPool.close();
				}
			} catch (Exception e) {
			}
		}
	}

	protected void finalize() throws Throwable {
		exit();
		super.finalize();
	}
	
	public boolean isDbConnAlive() {
        return dbConnAlive;
    }

	public void setDbConnAlive(boolean dbConnAlive) {
		this.dbConnAlive = dbConnAlive;
	}

    protected synchronized void testDBConnection() {
        String sql = "select * from dual";
        // Cleared first so threads reading isDbConnAlive see the database as down until a probe
        // succeeds; this method and getConn share the monitor, so other getConn calls wait for the
        // loop to end.
        dbConnAlive = false;
        Connection cnn = null;
        Statement statement = null;
        ResultSet rs = null;
        
        System.out.println("Test reconnecting to get a valid connection from DB Server");
        int i = 0;
        // keeps retrying until a test query succeeds
        while (true) {
            // Prints one dot per attempt and starts a new line before attempts 1, 21, 41 and so
            // on, since i is checked before it is incremented.
            if (i%20 ==0) {
                System.out.print("\n");
            }
            System.out.print(".");
            i++;
            try {
                cnn = getConn();
                statement = cnn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                rs = statement.executeQuery(sql);
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                if (cnn!=null) {
                    try {
                        cnn.close();
                    } catch(Exception e1) {}
                }
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (cnn!=null) {
                try {
                    cnn.close();
                } catch(Exception e) {}
            }
            // i already counts this attempt, so success on the third try reports 3 tests.
            System.out.println("End reconnecting Test with: " + i + " tests");
            dbConnAlive = true;
            return;
        }
    }
}
