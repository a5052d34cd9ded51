/*
 * Bounded FIFO queue guarded by one ReentrantLock with notFull and notEmpty conditions. Producers
 * block in put while it is full, and consumers block in get or getAll while it is empty, each for
 * up to a timeout given in milliseconds. Fullness is tracked as rate, the size divided by
 * capacity, recomputed on every put, get, getAll and clear. An alarm flag turns on when rate
 * reaches highmask and turns off when rate drops to lowmask or the queue is emptied.
 */
package com.lordetor.utils.concurrent;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XQueue<E> 
{
	
	public static final long WAIT_INFINITIVE = Long.MAX_VALUE;
	public static final long WAIT_POLLING =0;	
	
	private final List<E> queue = new LinkedList<E>();
	final Lock lock = new ReentrantLock();
	final Condition notFull  = lock.newCondition(); 
	final Condition notEmpty = lock.newCondition(); 
	private String name = "";
	private int capacity;
	private double highmask = 0;
	private double lowmask = 0;
	/**
	 * Fill ratio; a value of 1.0 or more means the queue is full.
	 */
	private double rate = 0;
	private boolean alarm;

	public XQueue(String name, int capacity) 
	{
		super();
		// Capacities below 1000 are raised, so a request for 20 becomes 1000.
		if(capacity < 1000)capacity =1000;
		this.name = name;this.capacity =capacity;
	}
	
	/**
	 * Wakes every waiter; each one rechecks its loop condition and goes back to waiting if nothing
	 * has changed.
	 */
	public void wakeup()
	{
		lock.lock();
		notEmpty.signalAll();
		notFull.signalAll();
		lock.unlock();
	}

	public void put(E item, long timeOutMiliseconds) throws TimeoutException, InterruptedException
	{
		lock.lock();
		try
		{
			// A zero timeout makes the call fail at once when the queue is full; awaitNanos
			// returns the time left, so spurious wakeups do not lengthen the total wait.
			long nanos = TimeUnit.MILLISECONDS.toNanos(timeOutMiliseconds);
			while(rate >= 1) 
			{
				if(nanos <= 0) 
					{throw new TimeoutException("The Queue is full") ;}
				nanos = notFull.awaitNanos(nanos);
			}
			queue.add(item);
			rate = ((double)queue.size())/capacity;
			// With capacity 1000 and highmask 0.8, the 800th item gives rate 0.8 and raises the
			// alarm; a highmask of 0 disables it.
			if(!alarm && highmask !=0 && highmask <= rate)
			{
				alarm = true;
			}
			notEmpty.signal();
		}catch(InterruptedException e)
		{
			throw e;
		}finally 
		{
			lock.unlock();
		}
	}
	
	public E get(long timeOutMiliseconds) throws InterruptedException, TimeoutException
	{
		E ret = null;
		lock.lock();
		try
		{
			long nanos = TimeUnit.MILLISECONDS.toNanos(timeOutMiliseconds);
			while(queue.isEmpty())
			{
				if(nanos <= 0) throw new TimeoutException("The queue is empty");
				nanos = notEmpty.awaitNanos(nanos);
			}
			assert(!queue.isEmpty());
			
			ret = queue.remove(0);
			rate = ((double)queue.size())/capacity;
			// With lowmask 0.5 and capacity 1000, the alarm clears once a get leaves 500 items.
			if(alarm && lowmask >= rate)
			{
				alarm = false;
			}			
			notFull.signal();
		}catch(InterruptedException e)
		{
			throw e;
		}finally 
		{
			lock.unlock();
		}
		return ret;
	}
	
	public void getAll(Collection<E> dest, long timeOutMiliseconds) throws InterruptedException, TimeoutException
	{
		lock.lock();
		try
		{
			long nanos = TimeUnit.MILLISECONDS.toNanos(timeOutMiliseconds);
			while(queue.isEmpty())
			{
				if(nanos <= 0) throw new TimeoutException("The queue is empty");
				nanos = notEmpty.awaitNanos(nanos);
			}
			assert(!queue.isEmpty());
			// Moves every element while holding the lock once, which frees the whole capacity, so
			// all waiting producers are signalled rather than one.
			dest.addAll(queue);
			queue.clear();
			rate = 0;
			alarm = false;
			notFull.signalAll();
		}catch(InterruptedException e)
		{
			throw e;
		}finally 
		{
			lock.unlock();
		}
	}
	
	public boolean isEmpty()
	{
		lock.lock();
		boolean empty = queue.isEmpty();
		lock.unlock();
		return empty;
		
	}
	public int size()
	{
		lock.lock();
		int size = queue.size();
		lock.unlock();
		return size;
		
	}

	public void clear()
	{
		lock.lock();
		queue.clear();
		rate = 0;
		alarm = false;
		notFull.signalAll();
		lock.unlock();
		
	}
	public final int getCapacity() {
		return capacity;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final double getHighmask() {
		return highmask;
	}
	public final void setHighmask(double highmask) {
		this.highmask = highmask;
	}
	public final boolean isHighMaskOver()
	{
		return alarm;
	}
	public final void setCapacity(int capacity) {
			// rate is not recomputed here, so the new capacity takes effect only when the queue
			// next changes.
			this.capacity = capacity;
	}
	public final void setAlarm(double lowmask, double highmask) {
		// Both masks must lie between 0 and 1, with lowmask not above highmask; valid values also
		// reset the alarm.
		if(highmask < 0 || highmask > 1.0 || lowmask <0 || lowmask > 1.0 || lowmask> highmask)
		{
			throw new RuntimeException("Invalid arguments");
		}
		else
		{
			this.highmask = highmask;
			this.lowmask = lowmask;
			alarm = false;
		}
	}
	public double getLowmask() {
		return lowmask;
	}
	public boolean isAlarm() {
		return alarm;
	}
}
