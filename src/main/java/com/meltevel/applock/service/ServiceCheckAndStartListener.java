package com.meltevel.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

/**
 * Fired by the repeating alarm that AppLockService schedules (actions 6, 7, 8, 15 and the plain
 * start): starts the lock service again when it is not running and was not stopped on purpose.
 */
public class ServiceCheckAndStartListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPrefs settings = new AppPrefs(context);

		if (settings.isStopAlarm()) {
			return;
		}
		if (!settings.isEnabled() && !settings.isEnableScreenManager()) {
			return;
		}
		if (AppUtils.isLockServiceRunning(context)) {
			return;
		}
		try {
			ContextCompat.startForegroundService(context, new Intent(context, AppLockService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
