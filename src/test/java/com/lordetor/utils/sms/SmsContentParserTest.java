package com.lordetor.utils.sms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SmsContentParserTest {
	@Test
	void parsesWithRegisteredAndDefaultParsers() throws Exception {
		SmsContentParser parser = new SmsContentParser();
		parser.registerCommand("reg", (cmd, tag, args) -> cmd + ":" + tag + ":" + Arrays.toString(args));
		// The command is upper-cased and the rest split on runs of spaces: "  reg   a  b " gives
		// REG with [a, b].
		assertEquals("REG:t:[a, b]", parser.parse("  reg   a  b ", "t"));
		assertThrows(Exception.class, () -> parser.registerCommand("REG", null));
		assertThrows(Exception.class, () -> parser.registerCommand("two words", null));
		CommandNotFoundException e = assertThrows(CommandNotFoundException.class, () -> parser.parse("other x", null));
		assertEquals("OTHER", e.getCommand());
		parser.setDefaultParser((cmd, tag, args) -> "default " + cmd + " " + args.length);
		assertEquals("default OTHER 1", parser.parse("other x", null));
		// A blank text reaches the default parser with an empty command and no arguments.
		assertEquals("default  0", parser.parse("   ", null));
		parser.unregisterCommand("reg");
		assertEquals("default REG 0", parser.parse("reg", null));
	}
}
