/*
 * Marker item whose type alone makes ThreadWithQueue's loop exit.
 */
package com.lordetor.utils.thread;

class StopThreadItem extends MsgQueueItem
{
    public StopThreadItem()
    {
        super(-1,0,null);
    }
}
