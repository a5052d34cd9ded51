package com.lordetor.utils.crypt;

/**
 * Open addressing over a table of capacity slots: each key has a probe sequence of slots.
 */
public abstract class Hashing {
	protected final long capacity;

	public Hashing(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * @return the i-th slot of the key's probe sequence
	 */
	protected abstract long position(long key, long i);

	/**
	 * @return the first slot of the key's probe sequence that the filter accepts, or -1 when none does
	 */
	public long probing(long key, PositionFilter filter) throws Exception {
		// Tries at most capacity probes, so a sequence that repeats slots can give -1 while a free
		// slot remains.
		for (long i = 0; i < capacity; i++) {
			long pos = position(key, i);
			if (filter.accept(key, pos)) {
				return pos;
			}
		}
		return -1;
	}
}
