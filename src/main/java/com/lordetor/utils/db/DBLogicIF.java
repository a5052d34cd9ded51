package com.lordetor.utils.db;

import com.lordetor.utils.db.spi.DBJobTask;

import java.util.concurrent.ExecutorService;

public interface DBLogicIF {

    /**
     * Must precede executeCommand(); the given executor runs every submitted command.
     */
    public int start(ExecutorService executor);

    public int exit();

    /**
     * Submit the command for asynchronous execution.
     *
     * @return the task tracking the command
     */
    public DBJobTask executeCommand(final DBCommand command) throws Exception;
}
