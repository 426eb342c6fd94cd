package com.meltevel.applock.util;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the own licence server of the PayPal build. It always refuses: the check ends in
 * the not-allowed path, and nothing here can pass a licence check.
 */
public class LicenseVerifier {

	public static void checkLicense(Context context, Handler handler) {
		new LicenseCallback(context, handler).dontAllow();
	}
}
