package com.meltevel.applock.util;

import android.os.Environment;

import com.meltevel.applock.R;

/**
 * Values shared across the app: icon and day-name resource tables, the folders on shared storage,
 * the licence state and the server addresses.
 */
public class AppConstants {

	// notification icons: the lock icon while locking, the gray one while the lock is off, and the
	// open one while an app is unlocked. The stored noti_icon index is 1-based.
	public static final int[] lockIconIds = new int[] { R.drawable.ic_lock1_small };
	// one gray icon for each choice of the noti_icon setting ("1", "2")
	public static final int[] grayLockIconIds = new int[] { R.drawable.ic_lock1_small_gray,
			R.drawable.ic_lock2_small_gray };
	public static final int[] unlockIconIds = new int[] { R.drawable.screenlock_off };

	// Sunday first, matching Calendar.DAY_OF_WEEK - 1
	public static final int[] dayNameIds = new int[] { R.string.col_day_sun, R.string.col_day_mon,
			R.string.col_day_tue, R.string.col_day_wed, R.string.col_day_thu, R.string.col_day_fri,
			R.string.col_day_sat };

	public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/PerfectAppLock";
	public static final String photoDir = externalDir + "/photo";
	public static final String gesturesDir = externalDir + "/data/PL/gestures";

	// licence state: off until a licence check says otherwise
	public static boolean isRegistered = false;
	public static boolean isPremium = false;
	// debug switch: shows network change toasts
	public static boolean isLicensed = false;

	public static final String deviceAdminEnabledAction = "com.meltevel.applock.deviceadmin.ENABLED";
	public static final String deviceAdminDisabledAction = "com.meltevel.applock.deviceadmin.DISABLED";
	public static final String ownBroadcastPermission = "com.meltevel.applock.permission.OWN_BROADCAST";

	public static final String serverValueUrl = "http://service.example/service/value.jsp";
	public static final String ratioUrl = "http://service.example/service/ratio.jsp";

	// screen width and height in pixels, -1 until initScreenDimensions has run
	public static int screenWidth = -1;
	public static int screenHeight = -1;

	// system and music volumes saved by muteAudioStreams, -1 when none is saved
	public static int savedSystemVolume = -1;
	public static int savedMusicVolume = -1;
	public static boolean volumesSaved = false;
}
