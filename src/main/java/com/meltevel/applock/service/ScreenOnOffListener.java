package com.meltevel.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AppLockService for screen on and off. Records the state in screenState
 * (SCREEN_UNKNOWN, SCREEN_ON, SCREEN_OFF). Screen off sends the service action 2 (reset the unlock
 * state when the screen-off option is on) and action 7 (slow service check); screen on sends
 * action 8 (fast service check) and action 6 (restart the protect thread if it died).
 */
public class ScreenOnOffListener extends BroadcastReceiver {

	public static final int SCREEN_UNKNOWN = 0;
	public static final int SCREEN_ON = 1;
	public static final int SCREEN_OFF = 2;

	public static int screenState = SCREEN_UNKNOWN;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenState = SCREEN_OFF;
			AppLockService.screenOffHandled = true;
			sendServiceAction(context, 2);
			sendServiceAction(context, 7);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			screenState = SCREEN_ON;
			AppLockService.screenOffHandled = false;
			sendServiceAction(context, 8);
			sendServiceAction(context, 6);
		}
	}

	private static void sendServiceAction(Context context, int serviceAction) {
		try {
			Intent intent = new Intent(context, AppLockService.class);
			intent.putExtra("action", serviceAction);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
