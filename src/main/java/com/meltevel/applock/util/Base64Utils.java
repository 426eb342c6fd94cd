package com.meltevel.applock.util;

/**
 * Stand-in for the hiding of strings. The hidden strings are not decoded in this build: decode
 * and decodeString return their argument unchanged.
 */
public class Base64Utils {

	public static String decode(String value) {
		return value;
	}

	public static String decodeString(String value) {
		return value;
	}
}
