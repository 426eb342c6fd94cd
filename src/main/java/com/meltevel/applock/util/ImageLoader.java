package com.meltevel.applock.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes used to scale wallpapers and backgrounds.
 */
public class ImageLoader {

	/**
	 * The screen width in pixels, in the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
