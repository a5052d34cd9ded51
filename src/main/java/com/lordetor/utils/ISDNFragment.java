/*
 * Immutable result of parsing a number: the prefix (null when the input had none), the network
 * code and the seven subscriber digits.
 */
package com.lordetor.utils;

public class ISDNFragment {
	private final String prefix;
	private final String nwcode;
	private final String subs;

	public ISDNFragment(String prefix, String nwcode, String subs) {
		this.prefix = prefix;
		this.nwcode = nwcode;
		this.subs = subs;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final String getNwcode() {
		return nwcode;
	}

	public final String getSubs() {
		return subs;
	}

}
