/*
 * Frames byte payloads as a 4-byte little-endian length followed by the payload, and splits such
 * frames back out of a byte array or ByteBuffer. The static pack1 and unpack(ByteBuffer) forms are
 * what LordetorFrameCodec uses. The array-based pack and unpack forms wrap the result as a frame
 * plus any leftover bytes.
 */
package com.lordetor.utils.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Length-prefixed packet protocol
 *
 */
public class NetDataPack {
	private final byte[] data;

	private final byte[] remaindata;

	/**
	 * These limits and the byte order are mutable statics shared by every caller.
	 */
	public static int PK_MAXSIZE = 2048;
	public static int PK_MINSIZE = 4;
	public static ByteOrder PK_BYTEORDER = ByteOrder.LITTLE_ENDIAN;

	NetDataPack(byte[] data, byte[] remaindata) {
		this.data = data;
		this.remaindata = remaindata;
	}

	public static NetDataPack pack(byte[] data) throws Exception {
		if (data == null) {
			throw new NullPointerException("The data argument cannot be null");
		}

		// A 10-byte payload becomes a 14-byte frame whose first four bytes are the length 10,
		// least significant byte first.
		byte[] msg = new byte[data.length + 4];
		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.order(PK_BYTEORDER);
		buf.putInt(data.length);
		buf.put(data);
		buf.flip();
		return new NetDataPack(msg, null);
	}

	public static byte[] pack1(byte data[]) throws Exception {
		if (data == null) {
			throw new NullPointerException("The data argument cannot be null");
		}
		return pack1(ByteBuffer.wrap(data));
	}

	public static byte[] pack1(ByteBuffer data) throws NullPointerException {
		if (data == null) {
			throw new NullPointerException("The data argument cannot be null");
		}

		// Consumes the source buffer: its position ends at its limit.
		byte[] msg = new byte[data.remaining() + 4];
		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.order(PK_BYTEORDER);
		buf.putInt(data.remaining());
		buf.put(data);
		buf.flip();
		return msg;
	}

	public static NetDataPack unpack(byte[] data) throws Exception {
		if (data == null) {
			throw new NullPointerException("The data argument cannot be null");
		}

		ByteBuffer buf = ByteBuffer.wrap(data);
		byte[] pkgdata = unpack(buf);

		int remainingLength = buf.remaining();
		byte[] remain = null;
		// If no complete packet was found, nothing was consumed, so the whole input comes back as
		// remaindata with null data.
		if (remainingLength > 0) {
			remain = new byte[remainingLength];
			buf.get(remain);
		}

		return new NetDataPack(pkgdata, remain);
	}

	public static byte[] unpack(ByteBuffer buf) throws Exception {
		if (buf == null) {
			throw new NullPointerException("The data argument cannot be null");
		}
		// Changes the byte order of the caller's buffer as a side effect.
		buf.order(PK_BYTEORDER);
		if (buf.remaining() < PK_MINSIZE + 4)
			return null;

		// The mark lets an incomplete packet be put back so the next call reads its header again.
		buf.mark();
		int size = buf.getInt();
		// Lengths outside 4 to 2048 throw instead of waiting for more data.
		if ((size < PK_MINSIZE) || (size > PK_MAXSIZE))
			throw new NetException("Not a LR Message. Size = " + size);
		// Example: the header says 100 but only 50 bytes follow, so the buffer is rewound and null
		// is returned.
		if (buf.remaining() < size) {
			buf.reset();
			return null;
		}

		byte[] pkgdata = new byte[size];
		buf.get(pkgdata);

		return pkgdata;
	}

	public final byte[] getData() {
		return data;
	}

	public final byte[] getRemaindata() {
		return remaindata;
	}
}
