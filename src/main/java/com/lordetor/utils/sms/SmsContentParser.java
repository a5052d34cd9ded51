/*
 * Dispatches SMS text to registered command parsers: the first word picks a parser from a
 * case-insensitive map, falling back to a default parser, and the remaining words become its
 * arguments.
 */
package com.lordetor.utils.sms;

import com.lordetor.utils.text.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SmsContentParser {

    private SmsCommandParser defaultParser;
    private final Map<String, SmsCommandParser> map = new HashMap<>();
    private boolean upperCommand = true;

    public SmsContentParser() {
    }

    public void registerCommand(String cmdName, SmsCommandParser parser) throws Exception {

        // Keys are stored uppercased, so registering "pay" after "PAY" fails; the duplicate check
        // runs before the whitespace check.
        if (map.containsKey(cmdName.toUpperCase())) {
            throw new Exception("Command name is already registered");
        }

        // Any whitespace inside the name yields more than one piece, so "pay now" splits into two
        // and is rejected.
        if (cmdName.split("\\s").length > 1) {
            throw new Exception("Invalid token in command name");
        }

        map.put(cmdName.toUpperCase(), parser);
    }

    public SmsCommandParser unregisterCommand(String cmdName) throws Exception {

        return map.remove(cmdName.toUpperCase());
    }

    public void clear() throws Exception {

        map.clear();
    }

    public Object parse(String sms, Object tag) throws Exception {

        SmsCommandParser parser = null;

        sms = sms.trim();
        String[] strings = StringUtil.splitWords(sms);
        String[] args = new String[0];
        String cmd = "";

        if (strings.length > 0) {

            cmd = strings[0];

            // upperCommand only changes the word handed to the parser; the map lookup below always
            // uses the uppercased form.
            if (upperCommand) {
                cmd = cmd.toUpperCase();
            }

            parser = map.get(cmd.toUpperCase());
            // For example, "pay 100 x" gives cmd "PAY" and args ["100", "x"]; with no words, cmd
            // and args stay empty, so only the default parser can apply.
            args = Arrays.copyOfRange(strings, 1, strings.length);
        }
        if (parser == null) {
            parser = defaultParser;
        }

        if (parser == null) {

            throw new CommandNotFoundException("No suitable command parser found!", cmd);
        }

        return parser.parse(cmd, tag, args);
    }

    /**
     *
     * @return the defaultParser
     */
    public final SmsCommandParser getDefaultParser() {
        return defaultParser;
    }

    /**
     *
     * @param defaultParser the defaultParser to set
     */
    public final void setDefaultParser(SmsCommandParser defaultParser) {
        this.defaultParser = defaultParser;
    }

    /**
     *
     * @return the upperCommand
     */
    public final boolean isUpperCommand() {
        return upperCommand;
    }

    /**
     *
     * @param upperCommand the upperCommand to set
     */
    public final void setUpperCommand(boolean upperCommand) {
        this.upperCommand = upperCommand;
    }
}
