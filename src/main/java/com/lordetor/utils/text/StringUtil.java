/*
 * String helpers: hex encoding, null to empty, word splitting and null defaults.
 */
package com.lordetor.utils.text;

public class StringUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] buff) {
		StringBuilder sb = new StringBuilder(buff.length * 2);
		for (byte b : buff) {
			// High nibble then low, masked so negative bytes work: -1 gives "FF".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * @return the string, or "" for null
	 */
	public static String wsString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * @return the words of the text, without empty ones
	 */
	public static String[] splitWords(String s) {
		// Trimming first avoids an empty first word from split; null input throws
		// NullPointerException.
		s = s.trim();
		return s.isEmpty() ? new String[0] : s.split("\\s+");
	}

	public static String nvl(String value, String defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static String toString(Object value) {
		return String.valueOf(value);
	}
}
