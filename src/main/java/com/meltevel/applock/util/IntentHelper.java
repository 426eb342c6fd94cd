package com.meltevel.applock.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Intents that open other apps' screens.
 */
public class IntentHelper {

	public static final String PLUGIN_PACKAGE = "com.meltevel.applock.plugin";

	/**
	 * Opens the plugin's launcher screen; returns false when the plugin has none or cannot be
	 * started.
	 */
	public static boolean openPluginActivity(Activity activity) {
		try {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLUGIN_PACKAGE);
			if (intent == null) {
				return false;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
