package com.meltevel.applock.util;

/**
 * Theme preference values.
 */
public class ThemeUtils {

	/**
	 * The theme index for a stored "my_theme" value ("1" or "2"); anything else gives 1.
	 */
	public static int toThemeIndex(String value) {
		try {
			int index = Integer.parseInt(value.trim());
			return (index == 2) ? 2 : 1;
		} catch (Exception e) {
			return 1;
		}
	}
}
