package com.lordetor.utils.uuid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UUIDTest {
	@Test
	void timeBasedUUIDsAreDistinct() {
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 1000; i++) {
			UUID u = UUID.newUUID();
			String dashed = u.toString(true);
			// Upper-case hex in 8-4-4-4-12 groups, with 1 leading the third group for a time-based
			// id.
			assertTrue(dashed.matches("[0-9A-F]{8}-[0-9A-F]{4}-1[0-9A-F]{3}-[0-9A-F]{4}-[0-9A-F]{12}"), dashed);
			assertEquals(dashed.replace("-", ""), u.toString(false));
			assertTrue(seen.add(dashed));
		}
	}

	@Test
	void guidsAreDistinctAndCompareAsTheirValues() throws Exception {
		UUID a = UUID.newGUID();
		UUID b = UUID.newSecureGUID();
		assertTrue(a.toString(false).matches("[0-9A-F]{32}"));
		assertTrue(b.toString(false).matches("[0-9A-F]{32}"));
		assertNotEquals(a.toString(false), b.toString(false));
		String s = a.toString(false);
		assertEquals(s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-" + s.substring(16, 20) + "-"
				+ s.substring(20), a.toAppender(new StringBuilder(), true).toString());
		// Only signs are compared: compareTo must agree with comparing the 32-digit hex strings.
		assertEquals(Integer.signum(s.compareTo(b.toString(false))), Integer.signum(a.compareTo(b)));
		assertEquals(0, a.compareTo(a));
	}
}
