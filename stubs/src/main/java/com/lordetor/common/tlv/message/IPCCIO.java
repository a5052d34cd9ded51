package com.lordetor.common.tlv.message;

/**
 * Stand-in for the maker's TLV message library: its byte helpers, little-endian.
 */
public class IPCCIO {
	public static byte[] intToBytes(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >>> (8 * i));
		}
		return bytes;
	}
}
