package com.lordetor.utils.crypt;

/**
 * Called once per probed slot; an exception ends the probe and propagates.
 */
public interface PositionFilter {
	/**
	 * @return true if the slot at pos may take the key
	 */
	boolean accept(long key, long pos) throws Exception;
}
