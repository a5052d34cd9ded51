/*
 * Runs database commands asynchronously: executeCommand wraps a command in a task and hands it to
 * the executor given by start. The task opens a connection from the connector, invokes the
 * command, records any exception and marks itself done. start must precede executeCommand, since
 * the executor field is null until then; exit shuts the executor down, waits up to ten seconds and
 * clears it, so start can be called again.
 */
package com.lordetor.utils.db;

import com.lordetor.utils.db.spi.DBJobTask;

import java.sql.Connection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.xml.DOMConfigurator;

public class DBLogicCmdImpl implements DBLogicIF {

    /**
     * Inner class so that run can reach the outer connector and logger.
     */
    private class DBJobTaskImp extends DBJobTask implements Runnable {
        @Override
        public void run() {
            Connection conn = null;
            try {
                conn = connector.getConn();
                getCommand().invoke(conn);
            } catch (Exception ex) {
                setCause(ex);
                if (logger.isWarnEnabled()) {
                    logger.warn("DBJob.run():Caught '" + ex + "'");
                }
            } finally {
                // Marked done before the connection is closed, so a waiter may resume while the
                // connection is still open; done is set on both success and failure.
                setDone();
                if (logger.isDebugEnabled()) {
                    logger.debug("DBJob.run(): command invoked: " + getCommand());
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception ex2) {
                        // do nothing
                    }
                }

            }
        }

        DBJobTaskImp(DBCommand command) {
            super(command);
        }
    }

    private Log logger = LogFactory.getLog(DBLogicCmdImpl.class);
    private final Connector connector;

    private ExecutorService executor = null;

    public static void main(String[] args) throws Exception {
        System.out.println("======================");
        DOMConfigurator.configure("./config/log/log4j.xml");
        final DBLogicCmdImpl logic = (DBLogicCmdImpl) new DBLogicFactory().createInstance();
        System.out.println("Initialize ...");
        logic.start(Executors.newFixedThreadPool(2));
    }

    /**
     *
     * @param executor - The <code> executor </code> argument is several threads being used to execute tasks.
     */
    @Override
    public synchronized int start(ExecutorService executor) {
        logger.info("Start DBLogic");
        // A second start without an exit in between is rejected.
        if (this.executor != null) {
            throw new RuntimeException("already start");
        }
        this.executor = executor;
        return 0;
    }

    @Override
    public synchronized int exit() {
        if (executor != null) {
            // Disable new tasks from being submitted
            executor.shutdown();
            // An interrupt during the wait is swallowed, and the executor is still cleared even if
            // tasks are still running.
            try {
                // Wait while existing tasks complete.
                executor.awaitTermination(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                // do nothing
            }

            executor = null;
        }
        return 0;
    }

    @Override
    public DBJobTask executeCommand(DBCommand command) throws Exception {
        final DBJobTaskImp task = new DBJobTaskImp(command);
        // Throws NullPointerException if start has not been called or exit has cleared the
        // executor.
        executor.execute(task);
        return task;
    }

    public DBLogicCmdImpl(final DBConfig config) throws Exception {
        this(new DBConnector(config));
    }

    public DBLogicCmdImpl(final Connector connector) {
        this.connector = connector;
    }
}
