package com.meltevel.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.meltevel.applock.util.AppUtils;

/**
 * Runs the work that AppUtils.sendCommonServiceAction asks for. Action 1 (after repeated wrong
 * passwords): take the intruder photos, named after param1 (type), param2 (status) and param3 (the
 * label of the app that was being opened).
 */
public class CommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Bundle b = intent.getExtras();
		if (b == null) {
			b = new Bundle();
		}
		switch (b.getInt("action")) {
		case 1:
			AppUtils.captureIntruderPhoto(getApplicationContext(), nullToEmpty(b.getString("param1")),
					nullToEmpty(b.getString("param2")), nullToEmpty(b.getString("param3")));
			break;
		default:
			break;
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
