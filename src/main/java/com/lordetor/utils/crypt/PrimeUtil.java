package com.lordetor.utils.crypt;

public class PrimeUtil {
	public static boolean isPrime(int n) {
		if (n < 2) {
			return false;
		}
		// The long product keeps d * d from overflowing near Integer.MAX_VALUE.
		for (int d = 2; (long) d * d <= n; d++) {
			if (n % d == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param up true for the nearest prime from n upward, false downward
	 */
	public static int genAPrime(int n, boolean up) {
		// E.g. genAPrime(1000, true) gives 1009; searching down from below 2 gives 2.
		while (!isPrime(n) && (up || n > 2)) {
			n += up ? 1 : -1;
		}
		return isPrime(n) ? n : 2;
	}
}
