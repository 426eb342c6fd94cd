package com.meltevel.applock.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.meltevel.applock.BaseActivity;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.ConnectivityReceiver;
import com.meltevel.applock.util.NetworkStateUtils;

/**
 * Fired every few seconds by the alarm that AppLockService schedules (action 34, and on start).
 * For each locked device feature (Wi-Fi, mobile data, Bluetooth, sync) it compares the state with
 * the one the service recorded (AppLockService.wifiStatus etc.: 1 on, 2 off, -1 not read). While
 * the lock is active, a change is put back and the lock screen asks for the password with the
 * matching action; once the password is right, applyAllowedChange makes the change. While the
 * lock is off, the new state is only recorded.
 */
public class DeviceFeaturesStateListener extends BroadcastReceiver {

	public static final String ACTION_WIFI_ENABLE = "wifi_enable";
	public static final String ACTION_WIFI_DISABLE = "wifi_disable";
	public static final String ACTION_BLUETOOTH_ENABLE = "bluetooth_enable";
	public static final String ACTION_BLUETOOTH_DISABLE = "bluetooth_disable";
	public static final String ACTION_SYNC_ENABLE = "sync_enable";
	public static final String ACTION_SYNC_DISABLE = "sync_disable";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPrefs settings = new AppPrefs(context);
		boolean lockOn = AppLockService.lockActive && settings.isEnabled();

		if (settings.isLockWifi()) {
			int now = isWifiOn(context) ? 1 : 2;
			if (AppLockService.wifiStatus != now) {
				if (lockOn && AppLockService.wifiStatus != -1) {
					setWifiOn(context, now != 1);
					AppUtils.launchLockScreen(context, "", now == 1 ? ACTION_WIFI_ENABLE : ACTION_WIFI_DISABLE);
				} else {
					AppLockService.wifiStatus = now;
				}
			}
		}

		if (settings.isLockMobileData()) {
			int now = NetworkStateUtils.isMobileDataOn(context) ? 1 : 2;
			if (AppLockService.mobileDataStatus != now) {
				if (lockOn && AppLockService.mobileDataStatus != -1 && !ConnectivityReceiver.hasAllowedTicket) {
					// the connectivity receiver may already be asking for this change
					if (!ConnectivityReceiver.enableProcessing && !ConnectivityReceiver.disableProcessing) {
						NetworkStateUtils.setMobileDataEnabled(context, now != 1);
						if (now == 1) {
							ConnectivityReceiver.enableProcessing = true;
							AppUtils.launchLockScreen(context, "", BaseActivity.ACTION_MOBILE_DATA_ENABLE);
						} else {
							ConnectivityReceiver.disableProcessing = true;
							AppUtils.launchLockScreen(context, "", BaseActivity.ACTION_MOBILE_DATA_DISABLE);
						}
					}
				} else {
					// lock off, first reading, or the one change that the password allowed
					AppLockService.mobileDataStatus = now;
					ConnectivityReceiver.hasAllowedTicket = false;
				}
			}
		}

		if (settings.isLockBluetooth() && BluetoothAdapter.getDefaultAdapter() != null) {
			int now = isBluetoothOn() ? 1 : 2;
			if (AppLockService.bluetoothStatus != now) {
				if (lockOn && AppLockService.bluetoothStatus != -1) {
					setBluetoothOn(now != 1);
					AppUtils.launchLockScreen(context, "", now == 1 ? ACTION_BLUETOOTH_ENABLE : ACTION_BLUETOOTH_DISABLE);
				} else {
					AppLockService.bluetoothStatus = now;
				}
			}
		}

		if (settings.isLockSyncData()) {
			int now = ContentResolver.getMasterSyncAutomatically() ? 1 : 2;
			if (AppLockService.syncStatus != now) {
				if (lockOn && AppLockService.syncStatus != -1) {
					ContentResolver.setMasterSyncAutomatically(now != 1);
					AppUtils.launchLockScreen(context, "", now == 1 ? ACTION_SYNC_ENABLE : ACTION_SYNC_DISABLE);
				} else {
					AppLockService.syncStatus = now;
				}
			}
		}
	}

	/**
	 * Called by the lock screen after the right password for one of the actions above: makes the
	 * change that was put back and records the new state. Returns false for any other action.
	 */
	public static boolean applyAllowedChange(Context context, String action) {
		if (ACTION_WIFI_ENABLE.equals(action) || ACTION_WIFI_DISABLE.equals(action)) {
			boolean on = ACTION_WIFI_ENABLE.equals(action);
			AppLockService.wifiStatus = on ? 1 : 2;
			setWifiOn(context, on);
			return true;
		}
		if (BaseActivity.ACTION_MOBILE_DATA_ENABLE.equals(action) || BaseActivity.ACTION_MOBILE_DATA_DISABLE.equals(action)) {
			boolean on = BaseActivity.ACTION_MOBILE_DATA_ENABLE.equals(action);
			AppLockService.mobileDataStatus = on ? 1 : 2;
			NetworkStateUtils.setMobileDataEnabled(context, on);
			return true;
		}
		if (ACTION_BLUETOOTH_ENABLE.equals(action) || ACTION_BLUETOOTH_DISABLE.equals(action)) {
			boolean on = ACTION_BLUETOOTH_ENABLE.equals(action);
			AppLockService.bluetoothStatus = on ? 1 : 2;
			setBluetoothOn(on);
			return true;
		}
		if (ACTION_SYNC_ENABLE.equals(action) || ACTION_SYNC_DISABLE.equals(action)) {
			boolean on = ACTION_SYNC_ENABLE.equals(action);
			AppLockService.syncStatus = on ? 1 : 2;
			ContentResolver.setMasterSyncAutomatically(on);
			return true;
		}
		return false;
	}

	private static boolean isWifiOn(Context context) {
		try {
			return NetworkStateUtils.isWifiOn(context.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private static void setWifiOn(Context context, boolean on) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wm.setWifiEnabled(on);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isBluetoothOn() {
		try {
			return BluetoothAdapter.getDefaultAdapter().isEnabled();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings({"deprecation", "MissingPermission"})
	private static void setBluetoothOn(boolean on) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (on) {
				adapter.enable();
			} else {
				adapter.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
