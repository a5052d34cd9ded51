/*
 * Checked exception that carries the command text which found no matching parser, alongside the
 * usual message and cause.
 */
package com.lordetor.utils.sms;

public class CommandNotFoundException extends Exception {

    /**
     * Set by every constructor and read through getCommand; SmsContentParser passes the first word
     * of the text, or an empty string when the text had no words.
     */
    private final String command;
    private static final long serialVersionUID = 1L;

    public CommandNotFoundException(String command) {
        this.command = command;
    }

    public CommandNotFoundException(String message, String command) {
        super(message);
        this.command = command;
    }

    public CommandNotFoundException(Throwable cause, String command) {
        super(cause);
        this.command = command;
    }

    public CommandNotFoundException(String message, Throwable cause, String command) {
        super(message, cause);
        this.command = command;
    }

    public CommandNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, String command) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.command = command;
    }

    public final String getCommand() {
        return command;
    }
}
