package com.meltevel.applock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * The activity's UI-thread handler. It ends the loading indicator (progress dialog 0) once
 * AppLoaderThread has the list, and runs the delayed HideIndicatorTask of the letter indicator.
 */
class IndicatorHandler extends Handler {
	static final int MSG_APPS_LOADED = 1;

	final AvailableListActivity activity;

	IndicatorHandler(AvailableListActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_APPS_LOADED) {
			if (activity.isFinishing())
				return;
			activity.appList = (List) msg.obj;
			activity.reloadData();
			activity.adapter = new AvailableAppsAdapter(activity, activity.appList);
			activity.setListAdapter(activity.adapter);
			try {
				activity.dismissDialog(0);
			} catch (IllegalArgumentException e) {
				// Dialog 0 was never shown in this activity instance.
			}
		}
	}
}
