/*
 * Probes key mod capacity plus i squared: key 3, capacity 11 gives 3, 4, 7, 1.
 */
package com.lordetor.utils.crypt;

public class QuadraticHashing extends Hashing {
	public QuadraticHashing(int capacity) {
		super(capacity);
	}

	@Override
	protected long position(long key, long i) {
		return Math.floorMod(Math.floorMod(key, capacity) + i * i, capacity);
	}
}
