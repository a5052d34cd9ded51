/*
 * Abstract message-processing thread. Producers call serviceMessage() to enqueue an event,
 * subevent and data, and the worker started by start() takes the items in order and passes each to
 * processMessage(). With a positive waittime, each interval that passes with no message makes
 * run() call onIdle(). stop() queues a StopThreadItem. thisinstance is non-null from start() until
 * run() ends, and serviceMessage() uses it to refuse messages when no worker is running.
 */
package com.lordetor.utils.thread;

import com.lordetor.utils.debug.DebugUtil;
import com.sun.xml.internal.ws.util.UtilException;

import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ThreadWithQueue implements Runnable
{
	private MsgQueue queue;
    private volatile Thread thisinstance;
    protected Log logger = LogFactory.getLog(this.getClass());
    private long waittime = 0;
    private final String name;

    public ThreadWithQueue()
    {
        name = this.getClass().getSimpleName();
        // Capacity 20000 and waittime 0, so get blocks indefinitely and onIdle() is never called.
        queue = new MsgQueue(this.getName(), 20000);
    }
    public ThreadWithQueue(final int size, final long wait)
    {
        name = this.getClass().getSimpleName();
        queue = new MsgQueue(this.getName(), size);
        // MsgQueue raises sizes under 1000, so (500, 200) gives a 1000-item queue and an idle
        // check every 200 ms.
        waittime = wait;
    }

    public ThreadWithQueue(final String name)
    {
        this.name = name;
        queue = new MsgQueue(this.getName(), 20000);
    }
    
    @Override
    public void run()
    {
        MsgQueueItem item = null;
        long lCount = 0;
        boolean callIdle = true;

        try
        {
            this.onThreadStart();
            
        }
        catch(UtilException e1){
            // Only a UtilException aborts start-up here. thisinstance is cleared so that
            // serviceMessage() rejects messages and start() can spawn a new thread.
            DebugUtil.printStackTrace(e1);
            if (logger.isWarnEnabled()) 
            {    
                logger.warn("ThreadWithQueue.run(): onThreadStart throw "+e1 + ". Exit Thread...");
            }                
            thisinstance = null;
            return;
        }
        while(true)
        {
            try
            {
                item = queue.get(waittime);
                if (item != null)
                {
                    callIdle = true;
                    lCount = 0;
                    // Items queued before the stop item are processed first, since the queue is
                    // first in, first out.
                    if (item instanceof StopThreadItem)
                            break;
                    processMessage(item.getEvent(), item.getSubEvent(), item.getData());                    
                }
            }
            catch (TimeoutException e)
            {
                // A timeout happens only when waittime is above zero. If onIdle returns true,
                // true, false, the calls are onIdle(0), onIdle(1), onIdle(2), then none until a
                // message arrives and resets callIdle and lCount.
                if (callIdle) 
                {
                    // Make an idle call to do timeout events
                    // But notice that, if your thread timeout
                    // events come very frequently, and the time taken to handle 
                    // them is longer than the time between each, than your system is 
                    // in overloaded state, and it will go straight to hell
                    // so be aware of this pitfall
                    if  (onIdle(lCount)) 
                    {
                        lCount++;
                    } 
                    else 
                    {
                        callIdle = false;
                    }
                }
            }
            catch(Exception e)
            {
            	// Interrupts from get and exceptions from processMessage land here, and neither
            	// ends the loop.
            	processException(e);
            }
        }
        
        // Cleared before onThreadStop(), so serviceMessage() already throws while the stop hook
        // runs.
        thisinstance = null;
        this.onThreadStop();
    }

    /**
     * Lets a subclass pull the next item itself with the same wait. Items taken this way skip
     * run()'s stop check and dispatch.
     */
    protected MsgQueueItem getEvent() throws InterruptedException,TimeoutException{
        return queue.get(waittime);
    }
    
    protected boolean onIdle(final long count)
    {
        return false;
    }
    
    protected void onThreadStop()
    {
        if (logger.isInfoEnabled())
        	logger.info("ThreadWithQueue.onThreadStop()");
    }
    
    protected void onThreadStart()  throws UtilException {
        if (logger.isDebugEnabled())
            logger.info("ThreadWithQueue.onThreadStart()");
    }
    
    protected void processException(final Exception e)
    {
        DebugUtil.printStackTrace(e);
        if (logger.isWarnEnabled())
            logger.warn("Exception: "+e);
    }
            
    public final void start() 
    {
        if (thisinstance == null) 
        {
            synchronized(this) 
            {
                if (thisinstance == null) 
                {
                    thisinstance = new Thread(this);
                    thisinstance.start();
                }
            }
        }
    }
    
    public final void stop(boolean waitforterminated) {
        Thread t = thisinstance;
        try {
            // A zero timeout blocks until the queue has room for the stop item.
            queue.put(new StopThreadItem(), 0);
            // Skipped when called from the worker itself, which could never see its own
            // termination. Otherwise the thread state is polled every 100 ms.
            if (t != null && t != Thread.currentThread()  && waitforterminated) {
                while (t.getState() != Thread.State.TERMINATED) {
                    synchronized(t) {
                        t.wait(100);        
                    }
                }
            }
        } catch (InterruptedException e) {
            if (logger.isWarnEnabled())
                logger.warn("ThreadWithQueue.stop(). Interupted Exeption: " + e);
        } catch (Exception e) {
            DebugUtil.printStackTrace(e);
            if (logger.isWarnEnabled())
                logger.warn("ThreadWithQueue.stop(). Exeption: " + e); 
                
        }
    }
    
    /*
     *@retval message: true if processed normally, and false if process was not normal
     */
    protected abstract  boolean processMessage(final int event, final int subevent, final Object data);
    
    
    public final void serviceMessage(final int event, final int subevent, final Object data) throws TimeoutException,InterruptedException
    {
        if (thisinstance != null) {
            // A positive waittime bounds the wait for room and then throws TimeoutException. Zero
            // waits until there is room.
            queue.put(event, subevent,data, waittime);
        }
        else
        {
            if (logger.isWarnEnabled())
                logger.warn("ThreadWithQueue.serviceMessage(): "+data+" but thread is not started");
            throw new InterruptedException("The Thread not started"); 
        }
    }
    
    public boolean isFull(){
        // MsgQueue never holds more than its capacity, so equality means full, and the answer is
        // only a snapshot.
        if (queue.size() == queue.getCapacity()) return true;
        return false;
    }
    
    public final long getWaittime() {
        return waittime;
    }
    public final String getName() {
        return name;
    }
    public Log getLogger() {
        return logger;
    }
    public void setLogger(final Log logger) {
        this.logger = logger;
    }
}
