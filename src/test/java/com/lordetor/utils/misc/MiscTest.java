/*
 * Unit tests for several small utilities: a file-backed table of session logins, a digit prefix
 * tree, fmtp parameter parsing, a console menu read from piped standard input, and a sequence
 * counter. Each test touches only its own utility, apart from the menu test, which swaps System.in
 * and System.out and restores them in finally.
 */
package com.lordetor.utils.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscTest {
	@TempDir
	Path dir;

	@Test
	void sessionAuthenticationDB() throws Exception {
		String file = dir.resolve("auth.db").toString();
		SessionAuthenticationDB db = new SessionAuthenticationDB();
		db.loadDB(file);
		// Loading a file that does not exist is expected to create it with two default entries
		// whose passwords are placeholders.
		assertEquals("LocationFilter|CHANGE_ME\nMyZone|CHANGE_ME\n", Files.readString(dir.resolve("auth.db")).replace("\r", ""));
		// Shows three kinds of line: a normal entry, an empty password after the separator, and a
		// line with no separator at all.
		Files.writeString(dir.resolve("auth.db"), "alice|secret\nbob|\nbroken\n");
		db.loadDB(file);
		assertTrue(db.isAuthenticated("alice", "secret"));
		assertFalse(db.isAuthenticated("alice", "wrong"));
		assertTrue(db.isAuthenticated("bob", ""));
		// Reloading replaces the earlier entries, so the default login no longer authenticates.
		assertFalse(db.isAuthenticated("LocationFilter", "CHANGE_ME"));
		assertNull(db.getItem("broken"));
		db.addItem(new AuthenticationItem("carol", "x"));
		// The test expects a password that contains the separator character to survive a store and
		// reload.
		db.addItem(new AuthenticationItem("dave", "a|b"));
		db.storeDB(file);
		db.loadDB(file);
		assertEquals("x", db.getItem("carol").getAuthenSessionPass());
		assertTrue(db.isAuthenticated("dave", "a|b"));
	}

	@Test
	void decimentTree() {
		// valueForDigits returns the value of the longest stored prefix, while get needs an exact
		// key. For example, "84912345678" matches 84, 849 and 8491, so it returns vina. "84987"
		// stops at 849, and "8412" only matches 84.
		DecimentTree<String> tree = new DecimentTree<String>();
		assertNull(tree.put("84", "vn"));
		tree.put("8491", "vina");
		tree.put("849", "mobile");
		assertEquals("vina", tree.valueForDigits("84912345678"));
		assertEquals("mobile", tree.valueForDigits("84987"));
		assertEquals("vn", tree.valueForDigits("8412"));
		assertNull(tree.valueForDigits("1"));
		assertEquals("mobile", tree.get("849"));
		assertNull(tree.get("8499"));
		// put returns the value it replaces.
		assertEquals("mobile", tree.put("849", "mobi"));
		List<String> seen = new ArrayList<String>();
		// With true, travel visits the longer keys first, giving the order checked below.
		tree.travel((key, value) -> seen.add(key + "=" + value), true);
		assertEquals(List.of("8491=vina", "849=mobi", "84=vn"), seen);
		assertEquals("vina", tree.remove("8491"));
		// With 8491 gone, "84912" falls back to its longest remaining prefix, 849.
		assertEquals("mobi", tree.valueForDigits("84912"));
		assertNull(tree.remove("77"));
		assertEquals("vn", tree.remove("84"));
		// Removing 84 leaves the longer key 849 reachable, but "8412" now matches nothing.
		assertEquals("mobi", tree.valueForDigits("8491"));
		assertNull(tree.valueForDigits("8412"));
		// An empty key can be stored and removed like any other.
		tree.put("", "any");
		assertEquals("any", tree.remove(""));
		assertNull(tree.valueForDigits("1"));
	}

	@Test
	void fmtpParameters() {
		// Text before the first space is the name, and the rest is split on the separator with
		// spaces trimmed. A part without '=' maps to an empty value, so " mode" gives mode="".
		FmtpParameters p = FmtpParameters.parse("image t38=2;rate=8000; mode", ";");
		assertEquals("image", p.getName());
		assertEquals("2", p.getParameter("t38"));
		assertEquals("8000", p.getParameter("rate"));
		assertEquals("", p.getParameter("mode"));
		// Without a space the whole text is parameters and the name is empty.
		FmtpParameters q = FmtpParameters.parse("mode-set=0,2", ",");
		assertEquals("", q.getName());
		assertEquals("0", q.getParameter("mode-set"));
		assertFalse(FmtpParameters.parse("  ", ";").hasParameters());
	}

	@Test
	void consoleMenuAtTheKeyboard() {
		java.io.InputStream oldIn = System.in;
		java.io.PrintStream oldOut = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// typed ahead: the second loop ends on its own exit item, the third at the end of the input
		System.setIn(new java.io.ByteArrayInputStream("9\n1\n\nq\nq\n".getBytes()));
		System.setOut(new java.io.PrintStream(out, true));
		List<String> chosen = new ArrayList<String>();
		try {
			ConsoleMenu menu = new ConsoleMenu("Main");
			// addItem returns false for a key already present, and the first handler is kept.
			assertTrue(menu.addItem("1", "One", chosen::add));
			assertFalse(menu.addItem("1", "Again", chosen::add));
			// The loops run in a separate thread under a ten-second limit, so a loop that does not
			// end at the end of input fails the test instead of hanging it.
			assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> {
				menu.doMenuLoop("q", "Quit");
				menu.doMenuLoop("q", "Quit");
				menu.doMenuLoop("q", "Quit");
			});
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		// The handler gets the chosen key, and "9" is rejected with a message instead, so only one
		// "1" is recorded.
		assertEquals(List.of("1"), chosen);
		String text = out.toString();
		assertTrue(text.contains("Main:"), text);
		assertTrue(text.contains("1 - One"), text);
		assertTrue(text.contains("q - Quit"), text);
		assertTrue(text.contains("Invalid menu choice!"), text);
	}

	@Test
	void sequenceGenerator() throws Exception {
		// A wrapping sequence goes back to its minimum after the maximum: 1, 2, 1. A non-wrapping
		// one throws once it is past its maximum, and reset starts it again at the minimum.
		SequenceGenerator wrap = new SequenceGenerator(1, 2, true);
		assertEquals(1, wrap.nextVal());
		assertEquals(2, wrap.nextVal());
		assertEquals(1, wrap.nextVal());
		SequenceGenerator once = new SequenceGenerator(5, 5, false);
		assertEquals(5, once.nextVal());
		assertThrows(Exception.class, once::nextVal);
		once.reset();
		assertEquals(5, once.nextVal());
	}
}
