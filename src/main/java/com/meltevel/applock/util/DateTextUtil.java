package com.meltevel.applock.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small text and date helpers.
 */
public class DateTextUtil {

	// localized day and month names; cleared when the locale changes
	public static String[] dayNames = null;
	public static String[] monthNames = null;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Null-safe trim: null gives "".
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * Pads str on the left with padChar up to length, e.g. ("7", 2, '0') gives "07". Longer
	 * strings are returned as they are.
	 */
	public static String padLeft(String str, int length, char padChar) {
		StringBuilder sb = new StringBuilder();
		String s = nullToEmpty(str);
		for (int i = s.length(); i < length; i++) {
			sb.append(padChar);
		}
		return sb.append(s).toString();
	}

	/**
	 * The number in str, or -1 when it does not parse.
	 */
	public static int parseIntOrNegative(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * A label with a count, e.g. "All apps (12)".
	 */
	public static String formatCount(String label, String count) {
		return label + " (" + count + ")";
	}

	/**
	 * Puts args into the placeholders %1$s, %2$s, ... of text.
	 */
	public static String replaceArgs(String text, String... args) {
		return String.format(nullToEmpty(text), (Object[]) args);
	}

	/**
	 * The string resource resId with args in its %n$s placeholders.
	 */
	public static String formatResource(Context context, int resId, String[] args) {
		return replaceArgs(context.getResources().getString(resId), args);
	}

	/**
	 * The date part of time, e.g. "2024-05-31".
	 */
	public static String formatDateOnly(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	/**
	 * Today's day of the week, 1 (Sunday) to 7 (Saturday).
	 */
	public static int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
}
