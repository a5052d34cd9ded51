/*
 * Tracks one command's completion across threads: a worker records any failure and marks it done,
 * while callers poll its state or block in get. All state access is synchronized on the instance,
 * and setDone wakes every waiting thread.
 */
package com.lordetor.utils.db;

public class DBJobTask {

    private final DBCommand command;
    private boolean done;
    private Throwable cause;

    public DBJobTask(final DBCommand command) {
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
        notifyAll();
    }

    public synchronized Throwable getCause() {
        return cause;
    }

    protected synchronized void setCause(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Returns silently on timeout without throwing; e.g. get(500) with no setDone returns after
     * about 500 ms, so callers must check isDone afterwards.
     */
    public final synchronized void get(long miliseconds) throws InterruptedException {
        final long due = System.currentTimeMillis() + miliseconds;
        long remaining;
        // remaining time is read once so wait() never gets zero or a negative value
        while ((remaining = due - System.currentTimeMillis()) > 0 && !done) {
            wait(remaining);
        }
    }

    @Override
    public String toString() {
        String s = getClass().getSimpleName() + ": isDone = " + done;
        if (cause != null) {
            s += ", cause = " + cause;
        }
        return s;
    }
}
