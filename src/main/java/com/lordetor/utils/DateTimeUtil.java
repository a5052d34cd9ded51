/*
 * Formats epoch milliseconds by a SimpleDateFormat pattern, a new formatter per call.
 */
package com.lordetor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
