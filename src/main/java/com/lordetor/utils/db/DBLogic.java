package com.lordetor.utils.db;

import com.lordetor.utils.db.spi.DBJobTask;

/**
 * A base logic class which provides some default operations of DBMS.
 * 
 *
 */
public interface DBLogic {
	/**
	 * Initialize all operations of the logic class so that all of
	 * DB operations can be performed after this initialization. This 
	 * means that all DB operators are ready after returning a successful 
	 * status code.
	 * 
	 * @return Status code of the initialization
	 */
	int init();

	/**
	 * Shuts the logic down.
	 * 
	 * @return Status code of the shutdown
	 */
	int exit();

	/**
	 * Submits a command to be executed.
	 * 
	 * @param cmd A command is submitted
	 * @return A job responses command's result
	 */
	DBJobTask executeCommand(DBCommand cmd) throws Exception;

}
