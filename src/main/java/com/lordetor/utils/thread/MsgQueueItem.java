/*
 * Plain holder for one queued message: an event code, a subevent code and an arbitrary payload
 * object, set by the constructor or setters and read by the consuming thread.
 */
package com.lordetor.utils.thread;

public class MsgQueueItem {
    private int event;
    private Object data;
    private int subevent;
    public MsgQueueItem() {
        this.event = 0;
        this.data = null;
    }
    public MsgQueueItem(final int event, final int subevent, final Object data) {
        this.event = event;
        this.subevent = subevent;
        this.data = data;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final int getEvent() {
        return event;
    }

    public final void setEvent(int message) {
        this.event = message;
    }

    /**
     * Clears event and data but leaves subevent as it was.
     */
    public void finish() {
        event = 0;
        data = null;
    }

    public final synchronized int getSubEvent() {
        return subevent;
    }
    public final synchronized void setSubEvent( int subevent) {
        this.subevent = subevent;
    }
}
