package com.meltevel.applock.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size class and density.
 */
public class ScreenUtils {

	/**
	 * "SMALL", "NORMAL", "NORMAL_360DP" (a normal screen at least 360 dp wide), "LARGE", "XLARGE"
	 * or "UNDEFINED", from the configuration's screen layout.
	 */
	public static String getScreenSizeBucket(Context context) {
		Configuration config = context.getResources().getConfiguration();
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "SMALL";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				return config.smallestScreenWidthDp >= 360 ? "NORMAL_360DP" : "NORMAL";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "LARGE";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "XLARGE";
			default:
				return "UNDEFINED";
		}
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
