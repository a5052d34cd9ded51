package com.lordetor.utils.db.spi;

import com.lordetor.utils.db.Connector;
import com.lordetor.utils.db.DBLogic;
import com.lordetor.utils.db.DBLogicCmdImpl;

import java.util.concurrent.ExecutorService;

/**
 * The DBLogic of DBLogicCmdImpl: init() starts it on the job pool.
 */
public class DBLogicImpl extends DBLogicCmdImpl implements DBLogic {
	private final ExecutorService jobPool;

	public DBLogicImpl(ExecutorService jobPool, Connector connector) {
		super(connector);
		this.jobPool = jobPool;
	}

	/**
	 * Returns what start() returns, running on the pool given to the constructor.
	 */
	@Override
	public int init() {
		return start(jobPool);
	}
}
