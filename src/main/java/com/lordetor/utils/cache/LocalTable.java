/*
 * Table contract: find or insert a record by long key, close it, check whether it is open, and
 * show its status.
 */
package com.lordetor.utils.cache;

public interface LocalTable {
	public Object findRecord(long key) throws TableException;	
	public Object insertRecord(long key) throws TableException;	
	public boolean close() throws TableException;
	public boolean isOpen();
	public void showStatus(int level);
}
