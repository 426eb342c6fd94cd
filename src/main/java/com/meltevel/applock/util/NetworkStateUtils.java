package com.meltevel.applock.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Network, Wi-Fi, mobile data and Bluetooth state, read from the system services.
 */
public class NetworkStateUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isConnectedMobile(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiConnected(Context context) {
		return isConnectedWifi(context);
	}

	/**
	 * "WIFI", "MOBILE", another type name, or "NONE" when nothing is connected.
	 */
	public static String getNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}

	/**
	 * The SSID of the connected Wi-Fi without quotes, or "" when no Wi-Fi is connected or the SSID
	 * cannot be read.
	 */
	public static String getConnectedSsid(Context context) {
		if (!isConnectedWifi(context)) {
			return "";
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info == null || info.getSSID() == null) {
				return "";
			}
			String ssid = info.getSSID();
			if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			if (WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid)) {
				return "";
			}
			return ssid;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isWifiOn(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	public static boolean hasWifi(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}

	public static boolean hasBluetooth(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
				&& BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * Whether mobile data is switched on; false when it cannot be read.
	 */
	public static boolean isMobileDataOn(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return tm.isDataEnabled();
			}
			Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Switches mobile data on or off where the platform lets this app do so; otherwise nothing
	 * changes.
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.setDataEnabled(enabled);
				return;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
