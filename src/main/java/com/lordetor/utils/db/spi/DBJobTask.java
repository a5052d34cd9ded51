/*
 * Lets one thread wait for the outcome of a DBCommand that another thread runs. The runner records
 * any failure with setCause and then calls setDone, which wakes a waiter, while get blocks on the
 * same monitor until done is set and then rethrows the recorded exception. setCause does not
 * notify, so it must come before setDone or a waiter may already have returned.
 */
package com.lordetor.utils.db.spi;

import com.lordetor.utils.db.DBCommand;

public class DBJobTask {

    private final DBCommand command;

    private boolean done;

    private Exception cause;

    public DBJobTask(DBCommand command) {
        this.command = command;
    }

    public synchronized DBCommand getCommand() {
        return command;
    }

    public synchronized boolean isDone() {
        return done;
    }

    protected final synchronized void setDone() {
        done = true;
        notify();
    }

    final synchronized Throwable getCause() {
        return cause;
    }

    protected final synchronized void setCause(Exception cause) {
        this.cause = cause;
    }

    public final synchronized void get() throws InterruptedException,
            Exception {
        while (!done)
            wait();

        if (cause != null)
            throw cause;
    }

    /**
     * Waits at most the given milliseconds; if the time runs out before setDone, it returns
     * normally with no sign of the timeout, so callers must check isDone afterwards.
     */
    public final synchronized void get(long miliseconds)
            throws InterruptedException, Exception {
        long due = System.currentTimeMillis() + miliseconds;

        long remaining;
        // remaining time is read once so wait() never gets zero or a negative value
        while (!done && (remaining = due - System.currentTimeMillis()) > 0) {
            wait(remaining);
        }

        if (cause != null)
            throw cause;
    }

    @Override
    public String toString() {
        String s = getClass().getSimpleName() + ": isDone = " + done;

        if (cause != null)
            s += ", cause = " + cause;

        return s;
    }

}
