package com.lordetor.utils.text;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] buff) {
		StringBuilder sb = new StringBuilder(buff.length * 2);
		for (byte b : buff) {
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
	 * Splits at each separator, keeping empty fields.
	 */
	public static String[] split(String s, char separator) {
		List<String> fields = new ArrayList<String>();
		int start = 0;
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			fields.add(s.substring(start, i));
			start = i + 1;
		}
		fields.add(s.substring(start));
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * @return the words of the text, without empty ones
	 */
	public static String[] splitWords(String s) {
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
