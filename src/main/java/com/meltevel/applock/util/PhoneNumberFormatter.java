package com.meltevel.applock.util;

/**
 * Cleans the device's own line number for the outgoing-call option. An empty result means the
 * device reports no number.
 */
public class PhoneNumberFormatter {

	/**
	 * Keeps the digits and a leading '+', dropping spaces, dashes and brackets; null gives "".
	 */
	public static String normalize(String phoneNumber) {
		if (phoneNumber == null)
			return "";
		StringBuilder sb = new StringBuilder();
		String trimmed = phoneNumber.trim();
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (Character.isDigit(c) || (c == '+' && sb.length() == 0))
				sb.append(c);
		}
		// A lone '+' is no number.
		if ("+".equals(sb.toString()))
			return "";
		return sb.toString();
	}
}
