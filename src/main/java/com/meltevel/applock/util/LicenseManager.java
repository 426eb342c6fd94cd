package com.meltevel.applock.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Stand-in for the store's licence server. It always refuses: every check ends in the
 * callback's not-allowed path. Nothing here can pass a licence check.
 */
public class LicenseManager {

	public void startLicenseCheck(ContentResolver resolver, Context context, String packageName,
			LicenseCallback callback) {
		if (callback != null) {
			callback.dontAllow();
		}
	}
}
