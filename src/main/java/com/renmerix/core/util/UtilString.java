package com.renmerix.core.util;

public class UtilString {

	/**
	 * Replaces every occurrence of from, taken literally (not as a regular expression).
	 */
	public static String replaceAll(String text, String from, String to) {
		return text.replace(from, to);
	}
}
