/*
 * Turns a command word, caller tag and argument words into a result.
 */
package com.lordetor.utils.sms;

public interface SmsCommandParser {

    public Object parse(String command, Object tag, String[] args) throws Exception;
}
