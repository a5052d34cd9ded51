/*
 * Runs one worker thread that takes commands from a bounded XQueue and invokes each one with this
 * processor as its context. Callers submit work through serviceCommand, which accepts commands
 * only while the worker thread exists. start creates that thread once; stop clears pending work
 * and queues a command that ends the loop. The worker moves whole batches from the shared queue
 * into a private list that only it touches, runs them one at a time, and calls onIdle when a wait
 * times out. Subclasses hook in through onThreadStart, onThreadStop, onIdle and processException.
 */
package com.lordetor.utils.concurrent;

import com.lordetor.utils.debug.DebugUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandProcessing implements Runnable
{

	public static final long WAIT_INFINITIVE = Long.MAX_VALUE;
	public static final long WAIT_POLLING =0;
	/**
	 * Shared with submitting threads; all locking for it happens inside XQueue.
	 */
	private XQueue<Command> queue;
	/**
	 * Holds the current batch taken from queue and is touched only by the worker thread, so it
	 * needs no locking.
	 */
	private final List<Command> notsafequeue = new LinkedList<Command>();
	/**
	 * Set from start until the worker loop ends; serviceCommand uses it to decide whether commands
	 * are accepted.
	 */
	private volatile Thread thisinstance;
	/**
	 * Timeout for each batch wait; the default is so large that a wait never times out in
	 * practice, so onIdle is reached only after a smaller value is set.
	 */
	private long waittime = WAIT_INFINITIVE;
	private final String name;
	protected Log logger = LogFactory.getLog(getClass());
	private boolean running;
	
	public CommandProcessing() 
	{
		super();
		this.name = getClass().getSimpleName();
		queue = new XQueue<Command>(getName(), 20000);
	}
	public CommandProcessing(String name, int capacity) 
	{
		super();
		this.name = name;
		queue = new XQueue<Command>(getName(), capacity);
	}
	
	@Override
	public final void run() 
	{
		Command item = null;
		long lCount =0;
		boolean callIdle;
		try
		{
			// If the start hook throws, the thread clears its reference and exits without entering
			// the loop, so later serviceCommand calls are refused.
			onThreadStart();
			running = true;
			callIdle = true;
		}catch(Exception e1)
		{
			DebugUtil.printStackTrace(e1);
			if(logger.isWarnEnabled())
			{
				logger.warn("CommandProcessing.run(): onThreadStart throw "+ e1+". Exit Thread...");
			}
			thisinstance = null;
			return;
		}

		while(running)
		{
			try
			{
			   item = null;
			   // The queue is refilled only when the batch is used up; later iterations then take
			   // items from the batch in order.
			   if(notsafequeue.isEmpty())
			   {
				   // blocking when queue empty.
				   queue.getAll(notsafequeue,waittime);
			   }
			   else if(!notsafequeue.isEmpty())
			   {
				   item = notsafequeue.remove(0);
				   if(item != null) 
				   {
					   // Any processed command turns onIdle back on and restarts its count at
					   // zero.
					   callIdle = true;
					   lCount = 0;
					   item.invoke(this);
				   }
				       
			   }
			} catch (TimeoutException e) 
			{
				// onIdle receives the number of consecutive idle timeouts; while it returns true
				// the count grows 0, 1, 2 and so on, and once it returns false it is not called
				// again until a command is processed.
				if(callIdle && onIdle(lCount))
				{
					lCount++;
				}
				else
				{
					callIdle = false;
					continue;
				}
			}catch(Exception e)
			{
				// item is null here when the failure came from the wait itself rather than from a
				// command.
				processException(item, e);
			}
		}

		// The reference is cleared before the stop hook runs, so new submissions are already
		// rejected.
		thisinstance = null;
		onThreadStop();

	}
	
	protected boolean onIdle(long count) 
	{
		return false;
	}
	protected void onThreadStop() 
	{
		if(logger.isInfoEnabled())
		{
			logger.info("CommandProcessing.onThreadStop()");
		}
	}
	protected void onThreadStart() throws Exception 
	{
		
		if(logger.isDebugEnabled())
		{
			logger.info("CommandProcessing.onThreadStart()");
		}	
	}
	protected  void processException(Command item, Exception e) 
	{
		DebugUtil.printStackTrace(e);
		if(logger.isWarnEnabled())
		{
			logger.warn("CommandProcessing.run(). Exception: when invoke item "+item);
		}
	}
	
	public final void start()
	{
		if(thisinstance == null)
		{
			synchronized(this)
			{
				if(thisinstance == null)
				{
					thisinstance = new Thread(this);
					thisinstance.start();
				}
			}
		}
	}
	
	public final void stop(boolean waitforterminated) 
	{
		 Thread t = thisinstance;
		 try 
		 {
			 // Dropping pending commands leaves room, so the zero-timeout put of the stop command
			 // normally does not hit the full-queue timeout.
			 queue.clear();
			 
			 queue.put(new Command()
			 {

				@Override
				public void invoke(CommandProcessing context)
						throws Exception 
				{
					// Runs on the worker thread, so the loop ends after this command; any items
					// still left in the batch are not run.
					running = false;
					
				}
			},WAIT_POLLING);
			 // Waiting from the worker thread itself would never finish, so that case and an
			 // unstarted processor skip the wait, which checks the thread state every 100 ms.
			 if(t != null && t != Thread.currentThread() && waitforterminated)
			 {
				 while(t.getState() != Thread.State.TERMINATED)
				 {
					 synchronized (t) 
					 {
						 t.wait(100);
					 }
				}
				 
			 }
		 }
		 catch(InterruptedException e)
		 {
			 if(logger.isWarnEnabled())
			 {
				 logger.warn("CommandProcessing.stop()."+" Interupted Exeption: "+ e);
			 }
		 }
		 catch(Exception e)
		 {
			 DebugUtil.printStackTrace(e);
			 if(logger.isWarnEnabled())
			 {
				 logger.warn("CommandProcessing.stop()."+" Exeption: "+ e);
			 }
		 }
		
	}
	public final void serviceCommand(Command cmd, long timeout_miliseconds) throws TimeoutException, InterruptedException
	{
		if(thisinstance != null)
		{
			// Blocks for up to the given time while the queue is full, then throws
			// TimeoutException.
			queue.put(cmd, timeout_miliseconds);
		}
		else
		{
			if(logger.isWarnEnabled())
			{
				logger.warn("CommandProcessing.serviceMessage(): "+ cmd+" but thread is not started");
			}	
			throw new InterruptedException("The Thread not started");
		}
	}
	public final long getWaittime() 
	{
		return waittime;
	}
	public final void setWaittime(int waittime) 
	{
		this.waittime = waittime;
	}
	public final void setCapacity(int capacity)
	{
		queue.setCapacity(capacity);
	}
	public final int getCapacity()
	{
		return queue.getCapacity();
	}
	public final int getCapacity(int capacity){
		return queue.getCapacity();
	}
	public final int getQueueSize()
	{
		return queue.size();
	}
	public final String getName() 
	{
		return name;
	}
	public final boolean isQueueNearlyFull() 
	{
		return queue.isHighMaskOver();
	}
	public final void setAlarm(double lowmask,double highmask)
	{
		queue.setAlarm(lowmask, highmask);
	}
	public boolean isAlarm()
	{
		return queue.isAlarm();
	}

	/**set the waterlevel mask of the queue
	 * @param highmask
	 */
	public final void setHighMask(double highmask) {
		queue.setHighmask(highmask);		
	}
	public final Log getLogger() {
		return logger;
	}
	public void setLogger(Log logger) {
		this.logger = logger;
	}
}
