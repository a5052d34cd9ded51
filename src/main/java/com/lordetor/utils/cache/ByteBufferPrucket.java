/*
 * Slot view over a ByteBuffer whose first 8 bytes hold the key and the rest the record; every
 * field accessor adds KEY_SIZE, so record offsets start at 0 right after the key.
 */
package com.lordetor.utils.cache;

import java.nio.ByteBuffer;

public abstract class ByteBufferPrucket implements AbstractPrucket {
	protected final ByteBuffer prucketbuf;

	@Override
	public long getKey() {
		return prucketbuf.getLong(0);
	}

	public ByteBufferPrucket(ByteBuffer buf) {
		prucketbuf = buf;
	}

	@Override
	public void setKey(long key) {
		prucketbuf.putLong(0, key);
	}

	@Override
	public long getLong(final int offset) {
		return prucketbuf.getLong(offset + CacheHeader.KEY_SIZE);
	}

	/**
	 * Offset 4 reads the int at buffer bytes 12 to 15.
	 */
	@Override
	public int getInt(final int offset) {
		return prucketbuf.getInt(offset + CacheHeader.KEY_SIZE);
	}

	@Override
	public short getShort(final int offset) {
		return prucketbuf.getShort(offset + CacheHeader.KEY_SIZE);
	}

	@Override
	public char getChar(final int offset) {
		return prucketbuf.getChar(offset + CacheHeader.KEY_SIZE);
	}

	@Override
	public byte getByte(final int offset) {
		return prucketbuf.get(offset + CacheHeader.KEY_SIZE);
	}

	/**
	 * Uses a relative get, so b.length sets how many bytes are copied and the buffer position is
	 * left just past them.
	 */
	@Override
	public void get(final int offset, byte[] b) {
		prucketbuf.position(offset + CacheHeader.KEY_SIZE);
		prucketbuf.get(b);
	}

	@Override
	public void putLong(final int offset, long v) {
		prucketbuf.putLong(offset + CacheHeader.KEY_SIZE, v);
	}

	@Override
	public void putInt(final int offset, int v) {
		prucketbuf.putInt(offset + CacheHeader.KEY_SIZE, v);
	}

	@Override
	public void putShort(final int offset, short v) {
		prucketbuf.putShort(offset + CacheHeader.KEY_SIZE, v);
	}

	@Override
	public void putByte(final int offset, byte v) {
		prucketbuf.put(offset + CacheHeader.KEY_SIZE, v);
	}

	/**
	 * Relative put: all of b is written from offset after the key, and the position is left just
	 * past it.
	 */
	@Override
	public void put(final int offset, byte[] b) {
		prucketbuf.position(offset + CacheHeader.KEY_SIZE);
		prucketbuf.put(b);
	}
	
    @Override
    public void putChar(final int offset,char v){
        prucketbuf.putChar(offset+CacheHeader.KEY_SIZE, v);
    }

}
