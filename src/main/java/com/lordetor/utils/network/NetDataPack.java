/*
 * Frames packets as a 4-byte size in PK_BYTEORDER followed by that many payload bytes. pack and
 * pack1 build a frame from a payload. unpack(ByteBuffer) cuts one complete payload out of a
 * read-mode buffer, and unpack(byte[]) also returns the bytes after it. PK_MINSIZE and PK_MAXSIZE
 * bound the accepted sizes and are also used by Connection and ConnectionDispatcher for thresholds
 * and buffer sizing.
 */
package com.lordetor.utils.network;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Lớp quản lý output và input của gói tin
 */
public class NetDataPack{
	
	private final byte[] data;
	private final byte[] remaindata;

	/**
	 * These statics are public and not final, so changing them changes framing limits and buffer
	 * sizes for every later use.
	 */
	public static int PK_MAXSIZE = 4096;
	public static int PK_MINSIZE = 8;
	public static ByteOrder PK_BYTEORDER = ByteOrder.LITTLE_ENDIAN;

	NetDataPack(byte[] data, byte[] remaindata){
		this.data = data;
		this.remaindata = remaindata;
	}


	/**
	 * Làm phẳng dữ liệu
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static NetDataPack pack(byte[] data) throws Exception{
		if (data == null){
			throw new NullPointerException("The data argument cannot be null");
		}
		// Example: a 10-byte payload yields a 14-byte frame whose first 4 bytes encode 10.
		byte[] msg = new byte[data.length + 4];

		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.order(PK_BYTEORDER);
		buf.putInt(data.length);
		buf.put(data);
		buf.flip();

		return new NetDataPack(msg, null);
	}

	/**
	 * Làm phẳng dữ liệu
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] pack1(byte[] data) throws Exception{
		if (data == null){
			throw new NullPointerException("The data argument cannot be null");
		}
		byte[] msg = new byte[data.length + 4];

		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.order(PK_BYTEORDER);
		buf.putInt(data.length);
		buf.put(data);
		buf.flip();

		return msg;
	}

	/**
	 * 没有剩余数据时,remaindata会是null.
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static NetDataPack unpack(byte[] data) throws Exception{
		if (data == null){
			throw new NullPointerException("The data argument cannot be null");
		}

		// If no complete packet is present, getData is null and all bytes come back as remaindata.
		ByteBuffer buf = ByteBuffer.wrap(data);
		byte[] pkgdata = unpack(buf);

		int remainCount = buf.remaining();
		byte[] remain = null;
		if (remainCount > 0){
			remain = new byte[remainCount];
			buf.get(remain);
		}
		return new NetDataPack(pkgdata, remain);
	}

	/**
	 * 从buf中取出一个完整的包, 数据不足时返回null
	 */
	public static byte[] unpack(ByteBuffer buf) throws Exception{
		if (buf == null){
			throw new NullPointerException("The data argument cannot be null");
		}
		// Sets the byte order on the caller's buffer as a side effect.
		buf.order(PK_BYTEORDER);
		if (buf.remaining() < PK_MINSIZE + 4){
			return null;
		}

		// The mark lets reset rewind to the header when the payload is incomplete. Example: with
		// 20 bytes remaining and size 16, 16 bytes are returned; with size 30 the buffer is
		// rewound and null is returned.
		buf.mark();
		int size = buf.getInt();

		// A size outside PK_MINSIZE..PK_MAXSIZE throws instead of waiting for more data, leaving
		// the position after the header.
		if (size < PK_MINSIZE || size > PK_MAXSIZE){
			throw new NetException("Not a EAM Message. Size = " + size);
		}
		if (buf.remaining() < size){ // not enough
			buf.reset();
			return null;
		}

		byte[] pkgdata = new byte[size];
		buf.get(pkgdata);
		return pkgdata;
	}

	public final byte[] getData(){
		return data;
	}

	public final byte[] getRemaindata(){
		return remaindata;
	}

}
