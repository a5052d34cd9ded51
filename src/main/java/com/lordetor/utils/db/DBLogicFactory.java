package com.lordetor.utils.db;

import com.lordetor.utils.db.spi.DBLogicImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DB logic factory, produces a logic of DB connections.
 * 
 *
 */
public class DBLogicFactory {

	public DBLogicFactory() {

	}

	/**
	 * Creates a DBLogicImpl instance which optionally is associated with
	 * jobPool and DBConfig environment.
	 * <p>
	 * JobPool is default to a newCachedThreadPool if you call this method,
	 * DbConnector is initially set up from the config file that is at
	 * "config/db.properties".
	 * 
	 * @return A DBLogic instance
	 */
	public DBLogic createInstance() throws Exception{
		// Reads config/db.properties relative to the working directory. The cached thread pool
		// grows without bound, and connector errors surface here.
		return createInstance(Executors.newCachedThreadPool(), new DBConnector(new DBConfig("config/db.properties")));
	}

	/**
	 * Creates a DBLogicImpl instance which is associated with an instance of
	 * the kind of {@link ExecutorService}.
	 * 
	 * @param jobPool {@link ExecutorService}
	 * @param connector A DB connector
	 * @return A DBLogic instance
	 * @throws Exception
	 */
	public DBLogic createInstance(ExecutorService jobPool, Connector connector) throws Exception {
		return new DBLogicImpl(jobPool, connector);
	}

	/**
	 * The returned instance is not started; call start() with an executor before executeCommand().
	 */
	public DBLogicIF createInstance(DBConfig config) throws Exception {
		return new DBLogicCmdImpl(config);
	}

}
