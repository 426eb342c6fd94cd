package com.meltevel.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

/**
 * Starts the lock service after the device has booted, when auto start and the lock are on, and
 * opens the home screen lock when the "lock home screen when boot" option is on.
 *
 * bootInProgress stays true for a while after the boot broadcast, so that the network receiver
 * does not start the service a second time meanwhile.
 */
public class BootCompleteListener extends BroadcastReceiver {

	public static boolean bootInProgress = false;

	private static final long BOOT_SETTLE_MS = 10 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
				&& !"android.intent.action.QUICKBOOT_POWERON".equals(action)) {
			return;
		}

		bootInProgress = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				bootInProgress = false;
			}
		}, BOOT_SETTLE_MS);

		AppPrefs settings = new AppPrefs(context);

		if (settings.isAutoStart() && settings.isEnabled()) {
			AppUtils.enableLockService(context, false, false);

			if (settings.isLockHomeScreenWhenBoot()) {
				AppUtils.openHomeLauncher(context);
			}
		}
	}
}
