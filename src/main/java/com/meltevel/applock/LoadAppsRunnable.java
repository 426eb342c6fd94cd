package com.meltevel.applock;

import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Posted from onCreate, so it runs once the activity's window exists: it sets the list up for the
 * apps that AppLoaderThread loads, adding the letter indicator as an overlay that takes no input
 * (onDestroy removes it) and listening to the list's scrolling.
 */
class LoadAppsRunnable implements Runnable {
	final AvailableListActivity activity;

	LoadAppsRunnable(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		activity.windowManager.addView(activity.positionIndicator, layoutParams);
		activity.getListView().setOnScrollListener(activity);
	}
}
