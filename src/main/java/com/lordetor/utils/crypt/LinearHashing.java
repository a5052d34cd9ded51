/*
 * Probes the slots after key mod capacity in turn, wrapping at capacity.
 */
package com.lordetor.utils.crypt;

public class LinearHashing extends Hashing {
	public LinearHashing(int capacity) {
		super(capacity);
	}

	@Override
	protected long position(long key, long i) {
		return Math.floorMod(Math.floorMod(key, capacity) + i, capacity);
	}
}
