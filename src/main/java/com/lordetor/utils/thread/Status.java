/*
 * Lifecycle and connection states, each with a fixed int code from 0 to 13, plus lookups between
 * codes, constants and display strings.
 */
package com.lordetor.utils.thread;

public enum Status
{
    UNKNOWN             (0),
    STOPPED             (1),
    STOPPING            (2),
    STARTED             (3),
    STARTING            (4),
    
    DIED                (5),
    
    CONNECTED           (6),
    CONNECTING          (7),
    DISCONNECTED        (8),
    DISCONNECTING       (9),
    
    ERROR               (10),
    
    AUTHENTICATED       (11),
    AUTHENTICATING      (12),
    UNAUTHENTICATED     (13);
    
    
    private final int invalue;
    
    private Status(int invalue)
    {
        this.invalue = invalue;
    }
    public final int getInvalue()
    {
        return invalue;
    }
    /**
     * Overloads the enum's generated valueOf(String) and scans every constant. An unknown code
     * such as 42 prints a notice to standard output and yields UNKNOWN.
     */
    public final static Status valueOf(final int value)
    {
        for (Status c : Status.values())
        {
            if (c.getInvalue() == value)
            {
                return c;
            }
        }
        System.out.println("No trans status for value " + value);
        return UNKNOWN;
    }
    
    /**
     * Maps each constant to its name, except UNKNOWN, which yields "UNKNOW". A null argument
     * matches no branch and yields an empty string.
     */
    public final static String getStringvalue(final Status st)
    {
        if (st == UNKNOWN)
            return "UNKNOW";
        if (st == STOPPED)
            return "STOPPED";
        if (st == STOPPING)
            return "STOPPING";
        if (st == STARTED)
            return "STARTED";
        if (st == STARTING)
            return "STARTING";
        if (st == DIED)
            return "DIED";
        if (st == CONNECTED)
            return "CONNECTED";
        if (st == CONNECTING)
            return "CONNECTING";
        if (st == DISCONNECTED)
            return "DISCONNECTED";
        if (st == DISCONNECTING)
            return "DISCONNECTING";
        if (st == ERROR)
            return "ERROR";
        if (st == AUTHENTICATED)
            return "AUTHENTICATED";
        if (st == AUTHENTICATING)
            return "AUTHENTICATING";
        if (st == UNAUTHENTICATED)
            return "UNAUTHENTICATED";
        return "";
    }
    
    /**
     * Unknown codes come back from valueOf as UNKNOWN, so getStringvalue(42) returns "UNKNOW".
     */
    public final static String getStringvalue(final int state)
    {
        return getStringvalue(valueOf(state));
    }
}
