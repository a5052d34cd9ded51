package com.lordetor.utils.crypt;

public class DoubleHashing extends Hashing {
	public DoubleHashing(int capacity) {
		super(capacity);
	}

	/**
	 * The step 1 + key mod (capacity - 1) reaches every slot of a prime capacity.
	 */
	@Override
	protected long position(long key, long i) {
		// E.g. capacity 7, key 10: start 3, step 1 + 10 mod 6 = 5, slots 3, 1, 6, 4, 2, 0, 5.
		// Capacity 1 uses step 1 to avoid mod 0.
		long step = capacity > 1 ? 1 + Math.floorMod(key, capacity - 1) : 1;
		return Math.floorMod(Math.floorMod(key, capacity) + i * step, capacity);
	}
}
