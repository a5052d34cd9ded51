/*
 * Plan that drops any prefix, giving network code plus subscriber digits, and accepts only input
 * that matched without a prefix.
 */
package com.lordetor.utils;

class Network extends VNMobilePlan {

	@Override
	protected String format(String orignumber) throws NumberFormatException {
		ISDNFragment ret = this.split(orignumber);
		if (ret == null) {
			throw new NumberFormatException("Not a phone number");
		}
		return ret.getNwcode() + ret.getSubs();
	}

	@Override
	protected boolean isPhoneNumber(String phonenumber) {
		ISDNFragment ret = this.split(phonenumber);
		if (ret == null)
			return false;
		return ret.getPrefix() == null;
	}

}
