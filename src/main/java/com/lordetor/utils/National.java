/*
 * Plan that writes a parsed number with a leading 0 before the network code, and accepts only
 * input written with that 0.
 */
package com.lordetor.utils;

class National extends VNMobilePlan {

	@Override
	protected String format(String orignumber) throws NumberFormatException {
		ISDNFragment ret = this.split(orignumber);
		if (ret == null) {
			throw new NumberFormatException("Not a phone number");
		}
		return "0" + ret.getNwcode() + ret.getSubs();
	}

	@Override
	protected boolean isPhoneNumber(String phonenumber) {
		ISDNFragment ret = this.split(phonenumber);
		if (ret == null)
			return false;
		return "0".equals(ret.getPrefix());
	}
}
