package com.meltevel.applock;

import android.view.View;

import com.meltevel.applock.db.LockDbHelper;

/**
 * Deletes the package's screen filter row, so the defaults apply again, and tells the service with
 * action 10. The button is enabled only when a row exists.
 */
class BrightnessInitListener implements View.OnClickListener {
	final AvailableListActivity activity;
	final String packageName;

	BrightnessInitListener(AvailableListActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view) {
		new LockDbHelper(activity).deleteScreenFilter(packageName);
		activity.sendServiceAction(10);
		activity.brightnessDialog.dismiss();
	}
}
