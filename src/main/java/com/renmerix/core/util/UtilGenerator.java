package com.renmerix.core.util;

public class UtilGenerator {
	private static long last = 0;

	/**
	 * Digits only, 16 of them: the time in milliseconds times 1000, raised past the previous id
	 * when that is not larger, so every id of the process is unique.
	 */
	public static synchronized String genTransactionId() {
		last = Math.max(System.currentTimeMillis() * 1000, last + 1);
		return String.valueOf(last);
	}
}
