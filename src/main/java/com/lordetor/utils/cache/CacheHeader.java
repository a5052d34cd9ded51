/*
 * Reads and writes a 44-byte table header in a mapped buffer at fixed offsets: signature, the name
 * as a C string from offset 4, then version, capacity, record limit, record size and record count
 * as ints. newHeader writes it from a TableConfig, validdate throws on any stored value that
 * differs from the config, and the count methods keep the live total that canInsert compares with
 * the limit.
 */
package com.lordetor.utils.cache;

import com.lordetor.utils.text.CStringA;

import java.nio.MappedByteBuffer;

public abstract class CacheHeader {

	public static final int SIGNATURE = 21122011;
	public static final int VERSION = 0x10000;

	//header index to buffer
	public static final int INDEX_SIGNATURE = 0;
	public static final int INDEX_NAME = 4;
	public static final int INDEX_VERSION = 24;
	public static final int INDEX_CAPACITY = 28;
	public static final int INDEX_LIMIT = 32;
	public static final int INDEX_RECORD_SIZE = 36;
	public static final int INDEX_RECORD_COUNT = 40;
	public static final int LENGTH = 44;

	/**
	 * Bytes of the long key stored at the start of each slot, before the record data.
	 */
	public static final int KEY_SIZE = 8;

	protected final MappedByteBuffer buffer;

	public CacheHeader(MappedByteBuffer buf) {
		buffer = buf;
	}

	public void validdate(TableConfig config) throws Exception {
		if (buffer.getInt(INDEX_SIGNATURE) != SIGNATURE) {
			throw new Exception("Wrong signature");
		}
		// The name is read from the buffer position, so the position is set first; the name
		// comparison ignores case.
		buffer.position(INDEX_NAME);
		String name = CStringA.readAnsiCString(buffer);
		if (!config.getName().equalsIgnoreCase(name)) {
			throw new Exception("Wrong name");
		}
		if (buffer.getInt(INDEX_VERSION) != VERSION) {
			throw new Exception("Wrong version");
		}
		if (buffer.getInt(INDEX_CAPACITY) != config.getCapacity()) {
			throw new Exception("Wrong capacity");
		}
		if (buffer.getInt(INDEX_LIMIT) != config.getRecordLimit()) {
			throw new Exception("Wrong limit");
		}
		if (buffer.getInt(INDEX_RECORD_SIZE) != config.getRecordLength()) {
			throw new Exception("Wrong version");
		}
	}

	public void showStatus() {
		System.out.println(this);
	}

	public String toString() {
		return "[" + this.getClass() + "[capacity:" + getCapacity() + ",RecordCount=" + getRecordCount() + ",RecordSize:" + getRecordSize() + ",Version:\"" + getVersion() + "\"]]";
	}

	public int getRecordSize() {
		return buffer.getInt(INDEX_RECORD_SIZE);
	}

	public int getCapacity() {
		return buffer.getInt(INDEX_CAPACITY);
	}

	public String getVersion() {
		int version = buffer.getInt(INDEX_VERSION);
		// High 16 bits are major and low 16 bits minor, so VERSION 0x10000 prints as 1.0.
		return String.format("%1$d.%2$d", version >> 16, version & 0xFFFF);
	}

	public int getRecordCount() {
		return buffer.getInt(INDEX_RECORD_COUNT);
	}

	public int getMaxRecords() {
		return buffer.getInt(INDEX_LIMIT);
	}

	public void setRecordCount(int recordCount) {
		buffer.putInt(INDEX_RECORD_COUNT, recordCount);
	}

	public void newHeader(TableConfig config) throws Exception {
		buffer.putInt(INDEX_SIGNATURE, SIGNATURE);
		buffer.position(INDEX_NAME);
		String name = config.getName();
		CStringA.writeAnsiCString(buffer, name);
		buffer.putInt(INDEX_VERSION, VERSION);
		buffer.putInt(INDEX_CAPACITY, config.getCapacity());
		buffer.putInt(INDEX_LIMIT, config.getRecordLimit());
		buffer.putInt(INDEX_RECORD_SIZE, config.getRecordLength());
		buffer.putInt(INDEX_RECORD_COUNT, 0);
	}

	/**
	 * Limit 1000 allows inserts while the count is 0 to 999.
	 */
	public boolean canInsert() {
		if (getRecordCount() < getMaxRecords()) {
			return true;
		}
		return false;
	}

	/**
	 * Read-modify-write with no lock of its own; insertRecord calls it inside
	 * synchronized(header).
	 */
	public void increaseRecord() {
		setRecordCount(getRecordCount() + 1);
	}

	public void decreaseRecord() {
		setRecordCount(getRecordCount() - 1);
	}

}
