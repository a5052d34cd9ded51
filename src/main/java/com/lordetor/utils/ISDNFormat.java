/*
 * Each constant holds one VNMobilePlan and forwards every call to it, so callers choose an output
 * style for phone numbers by constant and never use the package-private plan classes directly.
 */
package com.lordetor.utils;

public enum ISDNFormat {
    INTERNATIONAL(new International()),
    INTERNATIONALPLUS(new InternationalPlus()),
    NATIONAL(new National()),
    NETWORK(new Network()),
    ORIGINAL(new Original()),
    ;
    private final VNMobilePlan plan;

	private ISDNFormat(VNMobilePlan p){
		plan=p;
    }

    public String format(String orignumber) throws NumberFormatException {
    	return plan.format(orignumber);
    }
    public ISDNFragment split(String orignumber) throws NumberFormatException {
    	return plan.split(orignumber);
    }
    /**
     * Returns defaultval instead of throwing when the number does not parse.
     */
    public String format(String orignumber, String defaultval) {
    	return plan.format(orignumber,  defaultval);
    }
    public boolean isPhoneNumber(String phonenumber) {
    	return plan.isPhoneNumber(phonenumber);
    }
    public boolean isSameNumber(String phonenumber1, String phonenumber2) {
    	return plan.isSameNumber(phonenumber1,phonenumber2);
    }
}
