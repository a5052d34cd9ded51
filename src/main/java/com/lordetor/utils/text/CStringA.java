/*
 * Reads and writes NUL-ended strings, one byte per char, moving the buffer position.
 */
package com.lordetor.utils.text;

import java.nio.ByteBuffer;

/**
 * NUL-ended single-byte strings at a buffer's position.
 */
public class CStringA {
	public static String readAnsiCString(ByteBuffer buffer) {
		StringBuilder sb = new StringBuilder();
		byte b;
		// Stops after the NUL or at the buffer end; bytes map to chars 0-255.
		while (buffer.hasRemaining() && (b = buffer.get()) != 0) {
			sb.append((char) (b & 0xFF));
		}
		return sb.toString();
	}

	public static void writeAnsiCString(ByteBuffer buffer, String s) {
		for (int i = 0; i < s.length(); i++) {
			buffer.put((byte) s.charAt(i));
		}
		buffer.put((byte) 0);
	}
}
