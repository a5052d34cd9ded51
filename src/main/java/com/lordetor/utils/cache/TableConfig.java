/*
 * Settings a table is built from: name, capacity, record size and limit, data directory, open and
 * create behavior, and the hash algorithm.
 */
package com.lordetor.utils.cache;

public interface TableConfig {
	public abstract String getName();
	public abstract int getCapacity();
	public abstract int getRecordLength();	
	public abstract int getRecordLimit();
	public abstract String getDataPath();
	public abstract boolean loadOnOpen();
	public abstract boolean zeroFileOnCreate();
	public abstract void showStatus();
	public abstract String getHashAlgorithms();	
}
