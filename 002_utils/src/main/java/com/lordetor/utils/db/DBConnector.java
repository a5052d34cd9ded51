package com.lordetor.utils.db;

import com.lordetor.utils.debug.DebugUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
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

    private DataSource dataSource = null;

    private final DBConfig config;

    DBConnector(final DBConfig config) throws ClassNotFoundException {
        this.config = config;
        init();
    }

    public synchronized Connection getConn() throws SQLException {

        Connection connection = null;
        if (dataSource == null) {
            final Properties properties = new Properties();
            properties.setProperty("user", config.getUsername());
            properties.setProperty("password", config.getPassword());
            connection = driver.connect(config.getDBUrl(), properties);
            connection.setAutoCommit(config.isAutocommit());
        } else {
            connection = dataSource.getConnection();
            connection.setAutoCommit(config.isAutocommit());
        }
        return connection;
    }

    public void init() throws ClassNotFoundException {
        setupDataSource();
    }

    /**
     * Release the data source.
     */
    public void exit() {
        shutdownDataSource();
    }

    /**
     * Setup the data source.
     *
     */
    public void setupDataSource() throws ClassNotFoundException {

        Class.forName(config.getDriver());

        if (config.getDSStrategy().equalsIgnoreCase("BasicDataSource")) {
            final BasicDataSource ds = new BasicDataSource();
            ds.setDriverClassName(config.getDriver());
            ds.setUsername(config.getUsername());
            ds.setPassword(config.getPassword());
            ds.setUrl(config.getDBUrl());
            ds.setInitialSize(config.getInitPoolSize());
            ds.setDefaultAutoCommit(config.isAutocommit());
            dataSource = ds;
        } else if (config.getDSStrategy().equalsIgnoreCase("PoolingDataSource")) {
            final ObjectPool connectionPool = new GenericObjectPool(null);
            final Properties properties = new Properties();
            properties.setProperty("user", config.getUsername());
            properties.setProperty("password", config.getPassword());
            final ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(config.getDBUrl(), properties);
            final PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, config.isAutocommit());
            poolableConnectionFactory.setDefaultAutoCommit(config.isAutocommit());
            final PoolingDataSource dataSource = new PoolingDataSource(connectionPool);
            this.dataSource = dataSource;
        } else if (config.getDSStrategy().equalsIgnoreCase("OracleDataSource")) {
            try {
                final OracleDataSource ds = new OracleDataSource();
                ds.setUser(config.getUsername());
                ds.setPassword(config.getPassword());
                ds.setURL(config.getDBUrl());
                dataSource = ds;
            } catch (SQLException e) {
                DebugUtil.printStackTrace(this, e);
                dataSource = null;
            }
        }

        if (dataSource == null) {
            driver = new OracleDriver();
        }

    }

    public void printDataSourceStats(final DataSource ds) throws SQLException {
    }

    /**
     * Shutdown the datasource.
     */
    public void shutdownDataSource() {

        if (dataSource != null) {
            try {
                if (dataSource instanceof BasicDataSource) {
                    ((BasicDataSource) dataSource).close();
                } else if (dataSource instanceof OracleDataSource) {
                    ((OracleDataSource) dataSource).close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        exit();
        super.finalize();
    }
}
