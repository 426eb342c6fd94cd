/*
 * Handles phone-state broadcasts while the lock service is active and the lock is enabled,
 * ignoring emergency numbers. On ringing, it shows a lock screen for the caller if incoming calls
 * are locked, and it remembers that a call happened. When the phone goes idle after such a call,
 * it either closes the lock activity or opens the home launcher. wasInCall is static, so it
 * survives from one broadcast to the next.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.meltevel.applock.BaseActivity;
import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.service.AppLockService;

public class IncommingCallReceiver extends BroadcastReceiver {

	private Bundle extras;
	private static boolean wasInCall;
	private AppPrefs settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		settings = new AppPrefs(context);

		String incomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

		// AppLockService.lockActive gates all handling.
		if (AppLockService.lockActive) {

			if (settings.isEnabled()
			    && !PhoneNumberUtils.isEmergencyNumber(incomingNumber)) {

				TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

				// The call state is read from TelephonyManager when the broadcast is handled, not
				// from the intent.
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE:

						if (wasInCall) {

							if (settings.isLockIncoming()) {

								if (settings.isEnabled()) {

									if (settings.isLockHomeScreenEnabled()) {

										// With a pending home launch or an already handled
										// screen-off, only the lock activity is closed; otherwise
										// the home launcher opens.
										if (BaseActivity.pendingHomeLaunch
										    || AppLockService.screenOffHandled)

											BaseActivity.finishLockActivity();
										else
											AppUtils.openHomeLauncher(context);
									} else
										BaseActivity.finishLockActivity();
								}
							}

							wasInCall = false;
						}
					break;

					case TelephonyManager.CALL_STATE_RINGING:

						// Cleared on ringing, so after the call the idle branch opens the home
						// launcher unless a screen-off was handled.
						BaseActivity.pendingHomeLaunch = false;

						new PatternChecker(context.getContentResolver(), context);

						if (settings.isLockIncoming()) {

							if (settings.isEnabled()) {
								BaseActivity.finishLockActivity();
								AppUtils.launchLockScreenDelayedWithPhone(context,
									"", BaseActivity.ACTION_INCOMING_CALL, incomingNumber);

							}

						}
						wasInCall = true;
					break;

					// Answering changes nothing; wasInCall stays set until the phone is idle.
					case TelephonyManager.CALL_STATE_OFFHOOK:

					break;

					default:
					break;
				}
			}
		}
	}
}
