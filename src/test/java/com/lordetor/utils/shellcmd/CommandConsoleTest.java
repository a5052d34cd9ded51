package com.lordetor.utils.shellcmd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CommandConsoleTest {
	@Test
	void mainPrintsBothCommands() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Restored in finally so a failing main cannot leave System.out captured for other tests.
		System.setOut(new PrintStream(out, true));
		try {
			CommandConsole.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("a command here. param = fhflsdf jhaflsf\nb command here. param = null\n", out.toString().replace("\r", ""));
	}

	@Test
	void refusesUnknownAndDuplicateCommands() throws Exception {
		CommandConsole console = new CommandConsole();
		StringBuilder seen = new StringBuilder();
		CmdLine cmd = new CmdLine() {
			public void invoke(String name, String line) {
				seen.append(name).append('[').append(line).append(']');
			}

			public String getHelpString() {
				return "x";
			}
		};
		console.registerCommand("go", cmd);
		// Names match without case, so "GO" duplicates "go" and is refused.
		assertThrows(Exception.class, () -> console.registerCommand("GO", cmd));
		assertThrows(Exception.class, () -> console.processCommand("stop now"));
		// The name is passed as typed and the rest trimmed: "Go  fast " gives Go[fast]. An empty
		// line invokes nothing.
		console.processCommand("Go  fast ");
		console.processCommand("");
		assertEquals("Go[fast]", seen.toString());
		assertArrayEquals(new String[] { "x" }, console.getHelpStrings());
	}
}
