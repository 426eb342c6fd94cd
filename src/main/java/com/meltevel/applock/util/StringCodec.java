package com.meltevel.applock.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The hidden strings are not decoded in this build: decode returns its argument unchanged.
 * encode makes a value safe to put into a URL path or query, as the server command URL needs.
 */
public class StringCodec {

	public static String decode(String value) {
		return value;
	}

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
