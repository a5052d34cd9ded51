/*
 * Plan that returns a valid number exactly as given and treats every parseable number as its own,
 * whatever its prefix.
 */
package com.lordetor.utils;

class Original extends VNMobilePlan {

	@Override
	protected String format(String orignumber) throws NumberFormatException {
		ISDNFragment ret = this.split(orignumber);
		if (ret == null) {
			throw new NumberFormatException("Not a phone number");
		}
		return orignumber;
	}

	/**
	 * Unlike the base check, the prefix is ignored, so 0912345678 and +84912345678 both split into
	 * 91 and 2345678 and count as the same number.
	 */
	@Override
	protected boolean isSameNumber(String phonenumber1, String phonenumber2) {
		ISDNFragment src = split(phonenumber1);
		if (src == null)
			return false;
		ISDNFragment des = split(phonenumber2);
		if (des == null)
			return false;
		if (!src.getNwcode().equals(des.getNwcode()))
			return false;
		if (!src.getSubs().equals(des.getSubs()))
			return false;
		return true;
	}

	@Override
	protected boolean isPhoneNumber(String phonenumber) {
		ISDNFragment ret = this.split(phonenumber);
		if (ret == null)
			return false;
		return true;
	}
}
