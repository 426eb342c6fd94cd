/*
 * Handles network-change broadcasts. It restarts the lock service when the auto-start conditions
 * hold and the service is not running. On Wi-Fi state or supplicant connection changes, it
 * schedules applyNetworkRules five seconds later. That method reports a connect or disconnect for
 * the current SSID, then applies the Wi-Fi lock and unlock SSID lists. Static fields hold the last
 * matched SSID, whether a Wi-Fi lock is in force, and whether a run is scheduled.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.meltevel.applock.service.BootCompleteListener;

public class NetworkChangedListener extends BroadcastReceiver {

	private static String lastMatchedNetwork = "";
	private static boolean lockApplied = false;
	private static boolean scheduled = false;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		AppLogger.log("connTest.log", "$$$$$$ NetworkChangedListener :" + intent.getAction(), true, true);

		// An action_origin extra overrides the intent action, so a forwarded intent is handled as
		// the action it carries.
		String action = intent.getStringExtra("action_origin");

		if (DateTextUtil.isEmpty(action)) {
			action = intent.getAction();
		}

		this.context = context;

		AppPrefs settings = new AppPrefs(context);

		// Skipped while boot handling is in progress.
		if(!BootCompleteListener.bootInProgress && settings.isAutoStart()
			&& settings.isEnabled() && settings.isEnableScreenManager() && !AppUtils.isLockServiceRunning(context)){
			AppUtils.enableLockService(context, true, false);
		}

		if ("android.net.wifi.STATE_CHANGE".equals(action)
			|| "android.net.wifi.supplicant.CONNECTION_CHANGE".equals(action)) {

			// scheduled is set before posting and cleared only at the end of applyNetworkRules, so
			// events during the five-second wait merge into one run. If applyNetworkRules throws
			// before its end, scheduled stays true and later events schedule nothing.
			if (!scheduled) {
				scheduled = true;

				// A Handler created here binds to the calling thread's Looper, which for a
				// broadcast receiver is the main thread.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						applyNetworkRules(NetworkChangedListener.this.context);
					}

				}, 5000);

			}

		}

		if (AppConstants.isLicensed) {

			Toast.makeText(context, "AppLock Network changed : "
				+ NetworkStateUtils.getNetworkStatus(context), Toast.LENGTH_SHORT).show();
		}
	}

	public static void applyNetworkRules(Context context) {


		AppPrefs settings = new AppPrefs(context);

		String currentNetwork = NetworkStateUtils.getConnectedSsid(context);

		// An empty SSID is treated as no Wi-Fi connection.
		if (!"".equals(currentNetwork)) {
			AppUtils.onWifiConnected(context, currentNetwork);
		} else {

			AppUtils.onWifiDisconnected(context);
		}


		if (settings.isWifiBaseLock()) {
			// Comma-separated SSID list; empty entries, such as those from a trailing comma, are
			// skipped.
			String[] lockSsids = settings.getWifiBaseLockSsids().split(",");

			boolean mustBeLocked = false;

			for (String wSsid : lockSsids) {
				if (wSsid.equals("")) {
					continue;
				}
				if (wSsid.equals(currentNetwork)) {
					lastMatchedNetwork = wSsid;
					mustBeLocked = true;
				}
			}
			// The lock is applied on every matching run. It is released only on a later
			// non-matching run after it was applied, using the last matched SSID.
			if (mustBeLocked) {

				AppUtils.applyWifiLock(context);

				lockApplied = true;
			} else {
				if (lockApplied) {

					AppUtils.releaseWifiLock(context, lastMatchedNetwork);
					lockApplied = false;
				}
			}
		}

		if (settings.isWifiBaseUnlock()) {
			String[] unlockSsids = settings.getWifiBaseUnlockSsids().split(",");

			boolean mustBeUnlocked = false;

			for (String wSsid : unlockSsids) {
				if (!wSsid.equals("") && wSsid.equals(currentNetwork)) {
					mustBeUnlocked = true;
				}
			}
			// Unlock SSIDs are checked after lock SSIDs, so an SSID in both lists is locked and
			// then released in the same run.
			if (mustBeUnlocked) {

				AppUtils.releaseWifiLock(context, null);
			}
		}
		scheduled = false;
	}
}
