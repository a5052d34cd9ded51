package com.lordetor.utils.uuid.guid;

import com.lordetor.utils.debug.DebugUtil;

import java.security.SecureRandom;
import java.util.Random;

public class GUIDGen {
	private static final Random random = new Random();
	private static final SecureRandom secureRandom = new SecureRandom();

	/**
	 * @param secure true to take the random part from a SecureRandom
	 * @return a GUID whose seed is this host's address, the current time and a random number
	 */
	public static GUID newGUID(boolean secure) throws Exception {
		// secure only changes where the random part comes from. Two seeds made in the same
		// millisecond on one host differ only in that random value.
		long rand = secure ? secureRandom.nextLong() : random.nextLong();
		return new GUID(DebugUtil.getLocalAddress() + ":" + System.currentTimeMillis() + ":" + rand);
	}
}
