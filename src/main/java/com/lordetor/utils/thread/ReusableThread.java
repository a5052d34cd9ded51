/*
 * Abstract worker that runs the subclass's process() over and over on its own thread until asked
 * to stop. start() spawns a thread that calls onStart(), loops process() while the volatile
 * keepProcessing flag is set, then records FINISHED and calls onStop(). stop() and
 * stopProcessing() clear that flag and interrupt the thread. A status byte guarded by
 * processingStatusLock tracks the lifecycle for getState().
 */
package com.lordetor.utils.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ReusableThread implements Runnable
{
    private String threadName = "Reusable Thread";
    private static Log logger = LogFactory.getLog(ReusableThread.class);

    private volatile boolean keepProcessing = true;
    private byte status = 0;
    private static final byte INITIALISING = 0;
    private static final byte RUNNING = 1;
    private static final byte FINISHED = 2;
    private Object processingStatusLock = new Object();

    private Exception termException = null;
    private Thread kernel = null;

    public ReusableThread(String name)
    {
        threadName = name;
    }

    //*** ABSTRACT METHOD -------------------------------------------------------
    public abstract void process();
    //*** ABSTRACT METHOD -------------------------------------------------------
    public abstract void onStart();
    public abstract void onStop();

    public void start()
    {
        // A thread that is still alive is left running, so a repeated call only logs. After the
        // previous thread ends, a fresh Thread is created, because a Java Thread can be started
        // only once.
        if (this.kernel == null || !this.kernel.isAlive())
        {
            setStatus(INITIALISING);
            termException = null;
            keepProcessing = true;

            kernel = new Thread(this);
            kernel.start();
            
            // The calling thread sets this right after start, so run() may already be executing
            // while the status still reads INITIALISING.
            setStatus(RUNNING);
            
        }
        if (logger.isInfoEnabled())
        {
            logger.info(getThreadName() + " has started.");
        }
    }//end start-------------------------------------------------------------

    public void stop()
    {
        // Only a RUNNING status triggers the stop. The method does not wait for the worker to end,
        // and the current process() call finishes before the loop sees the cleared flag.
        if (isProcessing())
        {
            stopProcessing(null);
            setStatus(FINISHED);
        }
        if (logger.isInfoEnabled())
        {
            logger.info(getThreadName() + " has stopped.");
        }
    }//end stop-------------------------------------------------------------

    /**
     * Subclasses can call this from process() with the exception that caused the stop, which
     * getTermException() then returns. The interrupt lets a process() that is blocked in a sleep
     * or wait return early. kernel must have been set by start() before this is called.
     */
    protected void stopProcessing(Exception e)
    {
        setTermException(e);
        keepProcessing = false;
        if (kernel.isAlive())
        {
            kernel.interrupt();
        }
    }

    public void run()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(getThreadName() + " running...");
        }

        onStart();

        while (keepProcessing)
        {
            process();
            Thread.yield();
        }//end while keepProcessing

        setStatus(FINISHED);
        onStop();

        if (logger.isInfoEnabled())
        {
            logger.info(getThreadName() + " has finished.");
        }
    }//end run ---------------------------------------------------------

    public String getThreadName()
    {
        return threadName;
    }

    protected void setTermException(Exception e)
    {
        termException = e;
    }

    public Exception getTermException()
    {
        return termException;
    }

    private void setStatus(byte value)
    {
        synchronized (this.processingStatusLock)
        {
            status = value;
        }
    }//end setStatus----------------------------------------------------------

    public String getState()
    {
        String result = "";

        synchronized (this.processingStatusLock)
        {
            switch (status)
            {
                case INITIALISING:
                {
                    result = "STARTED";
                    break;
                }
                case RUNNING:
                {
                    result = "RUNNING";
                    break;
                }
                case FINISHED:
                {
                    result = "FINISHED";
                    break;
                }
            }//end switch
        }//end synchronized

        // Every status except RUNNING is reported as STOPPED here, so callers see RUNNING or
        // STOPPED unless the status changes between the two locked reads.
        if (!isProcessing())
        {
            result = "STOPPED";
        }

        return result;
    }//end getState-----------------------------------------------------------

    private boolean isInitialising()
    {
        boolean initialising;
        synchronized (this.processingStatusLock)
        {
            initialising = (status == INITIALISING);
        }
        return initialising;
    }//end isInitializing--------------------------------------------------

    private boolean isProcessing()
    {
        boolean processing;
        synchronized (this.processingStatusLock)
        {
            processing = (status == RUNNING);
        }
        return processing;
    }//end isProcessing---------------------------------------------------

    private boolean isFinished()
    {
        boolean finished;
        synchronized (this.processingStatusLock)
        {
            finished = (status == FINISHED);
        }
        return finished;
    }//end isFinished-----------------------------------------------------
}
