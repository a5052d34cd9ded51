/*
 * Holds a session name and password pair and turns it into, and back from, one line of text in the
 * form name|pass. toCSVString writes that line and fromCSVString reads it back. clone and toString
 * let callers copy the pair or log it without the password.
 */
package com.lordetor.utils.misc;

public class AuthenticationItem {

    @Override
    public AuthenticationItem clone() {
        // The copy gets the same two String references, which is enough because Strings cannot
        // change.
        return new AuthenticationItem(this.getAuthenSessionName(), this.getAuthenSessionPass());
    }
    
    private String authenSessionName = "";
    private String authenSessionPass = "";

    public AuthenticationItem() {
    }

    public AuthenticationItem(String authenSessionName, String authenSessionPass) {
        this.authenSessionName = authenSessionName;
        this.authenSessionPass = authenSessionPass;
    }

    public String getAuthenSessionName() {
        return authenSessionName;
    }

    public String getAuthenSessionPass() {
        return authenSessionPass;
    }

    public void setAuthenSessionName(String authenSessionName) {
        this.authenSessionName = authenSessionName;
    }

    public void setAuthenSessionPass(String authenSessionPass) {
        this.authenSessionPass = authenSessionPass;
    }

    
    @Override
    public String toString() {
        // The password is always shown as four asterisks, so logging an item never prints its real
        // value.
        return new StringBuilder("AuthenticationItem: ")
                .append(String.format("Name = %1$s, Pass = ****", authenSessionName))
                .toString();
    }
    
    public static AuthenticationItem fromCSVString(String csv){
        // A limit of 2 splits only at the first '|', so "a|b|c" gives name "a" and pass "b|c", and
        // "a|" gives pass "".
        String[] strings = csv.split("\\|", 2);
        // A line without any '|' yields one element, so the method returns null instead of an
        // item.
        if (strings.length == 2) {
            try {
                return new AuthenticationItem(strings[0], strings[1]);
            } catch (Exception ex) {
            }
        }
        return null;
    }
    
    public String toCSVString(){
        return String.format("%1$s|%2$s", this.authenSessionName, this.authenSessionPass);
    }
}
