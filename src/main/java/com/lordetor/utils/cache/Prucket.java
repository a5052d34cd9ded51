/*
 * A fixed-size record slot, read and written at byte indexes like a buffer, that also exposes its
 * long key, an update hook and delete.
 */
package com.lordetor.utils.cache;

public interface Prucket {//simulate buffer
	long getKey();
	long getLong(int index);
	int getInt(int index);
	short getShort(int index);
	char getChar(int index);
	byte getByte(int index);
	void get(int index, byte out[]);
	void putLong(int index, long value);
	void putInt(int index, int value);
	void putShort(int index, short value);
	void putChar(int index, char value);
	void putByte(int index, byte value);
	void put(int index, byte out[]);
	void update();
	void delete();
}
