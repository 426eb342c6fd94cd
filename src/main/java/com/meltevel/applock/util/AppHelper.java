package com.meltevel.applock.util;

import android.content.Context;
import android.widget.Toast;

import com.meltevel.applock.R;

/**
 * Small checks and messages used by the lock list and the settings screen.
 */
public class AppHelper {

	/**
	 * False once the licence check has refused this copy (AppLockService records the refusal as
	 * noti_icon2 = "2"); the user then gets the licence error and the action is skipped.
	 */
	public static boolean isAppEnabled(Context context) {
		if (new AppPrefs(context).isNotiIcon2NotTwo())
			return true;
		Toast.makeText(context, context.getResources().getString(R.string.msg_err_license),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * A short toast of a string resource, centred on the screen when centerGravity is set.
	 */
	public static void showToast(Context context, int resId, boolean centerGravity) {
		AppUtils.showResToastShort(context, resId, centerGravity);
	}
}
