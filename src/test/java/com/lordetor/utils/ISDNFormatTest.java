/*
 * Checks each ISDNFormat plan on sample numbers: how format rewrites a number into the plan, how
 * split breaks one into prefix, network code and subscriber part, and which strings each plan
 * accepts or counts as the same number.
 */
package com.lordetor.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ISDNFormatTest {
	@Test
	void formatsEveryPlan() {
		assertEquals("84912345678", ISDNFormat.INTERNATIONAL.format("0912345678"));
		assertEquals("+84912345678", ISDNFormat.INTERNATIONALPLUS.format("84912345678"));
		assertEquals("01681234567", ISDNFormat.NATIONAL.format("+841681234567"));
		assertEquals("912345678", ISDNFormat.NETWORK.format("0912345678"));
		assertEquals("+84912345678", ISDNFormat.ORIGINAL.format("+84912345678"));
		// Too short to accept, so format throws rather than returning the input.
		assertThrows(NumberFormatException.class, () -> ISDNFormat.NATIONAL.format("12345"));
		// For this number the two-argument form returns its second argument instead.
		assertEquals("bad", ISDNFormat.NATIONAL.format("0812345678", "bad"));
	}

	@Test
	void splitsAndRecognises() {
		ISDNFragment f = ISDNFormat.NATIONAL.split("+84912345678");
		assertEquals("+84", f.getPrefix());
		assertEquals("91", f.getNwcode());
		assertEquals("2345678", f.getSubs());
		assertNull(ISDNFormat.NATIONAL.split("abc"));
		assertTrue(ISDNFormat.INTERNATIONAL.isPhoneNumber("84912345678"));
		assertFalse(ISDNFormat.INTERNATIONAL.isPhoneNumber("0912345678"));
		assertTrue(ISDNFormat.INTERNATIONALPLUS.isPhoneNumber("+84912345678"));
		assertTrue(ISDNFormat.NATIONAL.isPhoneNumber("0912345678"));
		assertTrue(ISDNFormat.NETWORK.isPhoneNumber("912345678"));
		// NETWORK rejects the leading 0 that NATIONAL accepts.
		assertFalse(ISDNFormat.NETWORK.isPhoneNumber("0912345678"));
		assertTrue(ISDNFormat.ORIGINAL.isPhoneNumber("0912345678"));
	}

	@Test
	void comparesNumbers() {
		assertTrue(ISDNFormat.NETWORK.isSameNumber("912345678", "912345678"));
		assertFalse(ISDNFormat.NATIONAL.isSameNumber("0912345678", "84912345678"));
		// ORIGINAL compares across forms, so the 0 and +84 forms match, while NATIONAL above does
		// not.
		assertTrue(ISDNFormat.ORIGINAL.isSameNumber("0912345678", "+84912345678"));
		assertFalse(ISDNFormat.ORIGINAL.isSameNumber("0912345678", "0912345679"));
		assertFalse(ISDNFormat.INTERNATIONAL.isSameNumber("x", "0912345678"));
	}
}
