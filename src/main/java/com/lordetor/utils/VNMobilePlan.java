/*
 * Parses numbers with one regex into prefix, network code and subscriber groups, and the
 * subclasses build format and isPhoneNumber on that result. Null or non-matching input makes split
 * return null, which subclasses turn into a NumberFormatException or false.
 */
package com.lordetor.utils;

import com.lordetor.utils.text.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class VNMobilePlan {
	protected abstract boolean isPhoneNumber(String phonenumber);

	protected String getNetworkCode(String msisdn) {
		ISDNFragment ret = split(msisdn);
		if (ret == null) {
			return null;
		}
		return ret.getNwcode();
	}

	protected abstract String format(String orignumber) throws NumberFormatException;

	protected String format(String orignumber, String defaultval) {
		try {
			return format(orignumber);
		} catch (NumberFormatException e) {
			return defaultval;
		}
	}

	protected boolean isSameNumber(String phonenumber1, String phonenumber2) {
		ISDNFragment src = split(phonenumber1);
		if (src == null)
			return false;
		ISDNFragment des = split(phonenumber2);
		if (des == null)
			return false;
		// The prefix group can be null, so it goes through StringUtil.wsString first; 0 against 84
		// still makes the numbers differ.
		if (!StringUtil.wsString(src.getPrefix()).equals(StringUtil.wsString(des.getPrefix())))
			return false;
		if (!src.getNwcode().equals(des.getNwcode()))
			return false;
		if (!src.getSubs().equals(des.getSubs()))
			return false;
		return true;
	}

	/**
	 * Optional +84, 84 or 0, then 9 plus one digit or 1, 2, 6, 8 or 9 plus one digit, then exactly
	 * seven digits.
	 */
	protected final Pattern pattern = Pattern.compile("([\\+]?84|0)?(9\\d|1[2689]\\d)((\\d{7}))");

	ISDNFragment split(String orignumber) {
		if (orignumber == null)
			return null;
		Matcher m = pattern.matcher(orignumber);
		if (!m.matches())
			return null;
		return new ISDNFragment(m.group(1), m.group(2), m.group(3));
	}
}
