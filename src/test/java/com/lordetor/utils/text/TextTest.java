package com.lordetor.utils.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextTest {
	@TempDir
	Path dir;

	@Test
	void hexStringBuilder() {
		// Each byte gives two digits, then 7F follows, then 16 F's for -1L. An int gives 8 digits.
		assertEquals("00FF0A7FFFFFFFFFFFFFFFFF", new HexStringBuilder().append(new byte[] { 0, -1, 10 }).append((short) 0x7F, 2)
				.append(-1L).toString());
		assertEquals("0000002A", new HexStringBuilder().append(42).toString());
	}

	@Test
	void mainsPrintTheirResults() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			StringEX.main(new String[0]);
			PatternBuilder.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\\R");
		assertEquals("N/A", lines[0]);
		assertTrue(lines[1].startsWith("No truoc: 100.000 VND, cuoc nong: 120.000 VND, da tra: 10.000 VND, con no: 90.000 VND."));
		assertArrayEquals(new String[] { "true", "true", "true", "true" }, java.util.Arrays.copyOfRange(lines, 2, 6));
	}

	@Test
	void tokensAndPatterns() {
		// Tokens match without case, so {a} replaces {A} and leaves {B} alone.
		assertEquals("a=1, b={B}", new StringEX("a={A}, b={B}").replaceTokenIgnoreCase(StringEX.DEFAULT_TOKEN_PATTERN2, "{a}", "1"));
		// q matches neither a nor b, so the trailing odd argument is the result. Without one the
		// result is null.
		assertEquals("x", StringEX.decode("q", "a", "1", "b", "2", "x"));
		assertNull(StringEX.decode("q", "a", "1"));
		assertFalse(Pattern.matches(PatternBuilder.closePattern(",", true, true), "a,b,c"));
		assertTrue(Pattern.matches(PatternBuilder.openPattern(",", true, true), "a,b,c"));
	}

	@Test
	void readsFiles() throws Exception {
		Path f = dir.resolve("t.txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 5000; i++) {
			sb.append("line ").append(i).append("\r\n");
		}
		Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(sb.toString(), TextFileReader.readFile(f.toString(), StandardCharsets.UTF_8));
		TextFileReservedReader r = new TextFileReservedReader(f.toString());
		// The reader works back from the end. Each call returns the next lines backwards, each led
		// by the separator before it.
		assertEquals("\r\nline 4999\r\nline 5000\r\n", r.nextLines(3));
		assertEquals("\r\nline 4997\r\nline 4998", r.nextLines(2));
		r.reset();
		// Asking for more lines than the file has returns the whole file.
		String all = r.nextLines(100000);
		assertEquals(sb.toString(), all);
		r.close();
	}

	@Test
	void readsAcrossBuffers() throws Exception {
		Path f = dir.resolve("big.txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40000; i++) {
			sb.append(String.format("%063d\n", i));
		}
		Files.write(f, sb.toString().getBytes(StandardCharsets.US_ASCII));
		TextFileReservedReader r = new TextFileReservedReader(f.toString());
		// Each line is 63 digits plus \n, 64 bytes, so 20000 lines from the end give 20000 × 64 −
		// 63 = 1279937 characters.
		assertEquals(20000 * 64 - 63, r.nextLines(20000).length());
		assertEquals(String.format("\n%063d\n%063d", 19999, 20000), r.nextLines(2));
		r.close();
	}

	@Test
	void toStringBuilder() {
		ToString b = new ToStringBuilder("Item", true).appendField("a", 1).appendField("b", (Object) null).appendField("c", 2.5)
				.appendField("d", 3L);
		// true leaves out null fields. With false, b=null is kept.
		assertEquals("Item [a=1,c=2.5,d=3]", b.toString());
		assertEquals("Item [b=null]", new ToStringBuilder("Item", false).appendField("b", (Object) null).toString());
	}
}
