/*
 * Hands out numbers from min to max in steps of one, under a lock; at max it wraps back to min
 * when autoreset is set, and throws otherwise.
 */
package com.lordetor.utils.misc;

public class SequenceGenerator  {

	private long min;
	private long max;
	private boolean autoreset;
	private long curVal;
	
	public SequenceGenerator(long min, long max, boolean autoreset)
	{
		this.min = min;
		this.max = max;
		this.autoreset = autoreset;
		// Starting one below min makes the first nextVal return min. For example, with min 1 and
		// max 3 the values are 1, 2, 3, then 1 again.
		this.curVal = min - 1;
	}
	
	public synchronized long nextVal() throws Exception
	{
		if (this.curVal >= this.max) {
			if (this.autoreset == false)
				throw new Exception("Limit value is riched");
			else
				this.curVal = min - 1;
		}
		return (++this.curVal);
	}
	
	public synchronized long curVal()
	{
		return curVal;
	}
	
	public synchronized void reset()
	{
		this.curVal = min - 1;
	}
 
}
