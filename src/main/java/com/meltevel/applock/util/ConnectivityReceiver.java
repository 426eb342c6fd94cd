/*
 * Reacts to connectivity broadcasts only when the mobile-data lock preference is on. For Wi-Fi and
 * mobile events it logs the current state to connTest.log; when it sees a fresh mobile data
 * toggle, it reverses that toggle and shows the lock screen. Static fields carry state from one
 * broadcast to the next. The previous type and reason are compared with the new ones to spot a
 * toggle, and the processing flags keep an enable and a disable from both acting. hasAllowedTicket
 * lets one toggle through. Nothing in this class clears the processing flags.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.meltevel.applock.BaseActivity;

public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * -1 means no Wi-Fi or mobile broadcast has been handled yet in this process; after that it
	 * holds the type of the last one handled.
	 */
	private static int beforeNetworkType = -1;
	/**
	 * When true, the next qualifying toggle is let through instead of being reversed, and the
	 * ticket is consumed.
	 */
	public static boolean hasAllowedTicket = false;

	public static boolean enableProcessing = false;
	public static boolean disableProcessing = false;
	private static String beforeReason = "";

	/**
	 * Splits the operator string into MCC (first three characters) and MNC (the rest), so 12345
	 * gives mcc 123 and mnc 45, then logs the GSM cell id and area code. A non-GSM or null
	 * location, or a short or non-numeric operator string, throws; the caller catches it.
	 */
	private void logCellInfo(Context context) {
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();

		String networkOperator = tel.getNetworkOperator();
		if (networkOperator != null) {
			int mcc = Integer.parseInt(networkOperator.substring(0, 3));
			int mnc = Integer.parseInt(networkOperator.substring(3));
			AppLogger.log("connTest.log", "[CellInfo] mcc:" + mcc + ",mnc:" + mnc,
					true, true);
			Log.d("mcc " + mcc, "mnc " + mnc);
		}

		 AppLogger.log("connTest.log", "[CellInfo] cellId:" +
		 location.getCid() + ",lac:" + location.getLac(), true, true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		AppPrefs appPrefs = new AppPrefs(context);

		// Returns at once unless the user guards mobile data, so nothing below runs or logs.
		if (!appPrefs.isLockMobileData()) {
			return;
		}

		NetworkInfo networkInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (networkInfo == null) {
			return;
		}

		int networkType = networkInfo.getType();

		String reason = DateTextUtil.nullToEmpty(intent.getExtras().getString(
				"reason"));

		// Other network types return before the previous state is saved, so they never count as
		// the earlier broadcast in the next comparison.
		if (networkType != ConnectivityManager.TYPE_WIFI
				&& networkType != ConnectivityManager.TYPE_MOBILE) {
			return;
		}

		// Log
		AppLogger.log("connTest.log", "-------------------------------", true, true);
		AppLogger.log("connTest.log", "mIsEnableProcessing;" + enableProcessing,
				true, true);
		AppLogger.log("connTest.log", "mIsDisableProcessing;" + disableProcessing,
				true, true);
		AppLogger.log("connTest.log", "mHasAllowedTicket;" + hasAllowedTicket, true,
				true);
		AppLogger.log("connTest.log", "mBeforeNetworkType;" + beforeNetworkType,
				true, true);
		AppLogger.log("connTest.log", "mCurrentNetworkType;" + networkInfo.getType(),
				true, true);
		AppLogger.log("connTest.log", "reason;" + reason, true, true);
		AppLogger.log("connTest.log", "mBeforeReason;" + beforeReason, true, true);
		AppLogger.log("connTest.log",
				"isConnectedWiFi:" + NetworkStateUtils.isConnectedWifi(context), true,
				true);
		AppLogger.log("connTest.log",
				"isConnectedMobile:" + NetworkStateUtils.isConnectedMobile(context), true, true);
		try {
			logCellInfo(context);
		} catch (Exception e) {
			// no GSM cell, no operator, or no location permission: nothing to log
		}

		// Acts only when three conditions hold: the previous event was not Wi-Fi (or, on the first
		// event, this one is mobile), the reason differs from last time, and the reason is a data
		// toggle. For example, before TYPE_MOBILE with "dataEnabled" and now "dataDisabled"
		// passes, but a repeated "dataDisabled" does not.
		if ((beforeNetworkType != -1 && beforeNetworkType != ConnectivityManager.TYPE_WIFI
				|| beforeNetworkType == -1 && networkType == ConnectivityManager.TYPE_MOBILE)
				&& !beforeReason.equals(reason)
				&& (reason.equals("dataEnabled") || reason.equals("dataDisabled"))) {

			if (!hasAllowedTicket) {
				if (reason.equals("dataEnabled")) {

					// Skipped while a disable is being reverted, so turning data back on in the
					// branch below does not trigger a second lock screen.
					if (!disableProcessing) {
						AppLogger.log("connTest.log", "BOOOOOOOOOOOOM!!! ENABLE",
								true, true);

						// The user's enable is undone first, then the lock screen is shown with
						// the enable action.
						NetworkStateUtils.setMobileDataEnabled(context, false);

						AppUtils.launchLockScreen(context, "",
								BaseActivity.ACTION_MOBILE_DATA_ENABLE);
						enableProcessing = true;
					}
				} else if (reason.equals("dataDisabled") && !enableProcessing) {

					AppLogger.log("connTest.log", "BOOOOOOOOOOOOM!!! DISABLE",
							true, true);

					NetworkStateUtils.setMobileDataEnabled(context, true);

					AppUtils.launchLockScreen(context, "",
							BaseActivity.ACTION_MOBILE_DATA_DISABLE);
					disableProcessing = true;
				}
			} else {
				// A permitted toggle uses up the ticket, so each ticket lets only one change pass.
				hasAllowedTicket = false;
			}
		}

		// Saved for every Wi-Fi or mobile event, whether or not it passed the check above, so the
		// next comparison uses the latest state.
		beforeNetworkType = networkType;
		beforeReason = reason;

	}
}
