package com.meltevel.applock;

import android.content.DialogInterface;

import com.meltevel.applock.util.AppUtils;

/**
 * OK on the delete confirmation removes the lock of the app whose context menu was opened, drops
 * it from the grid and sends the service action 1.
 */
class ConfirmDeletePositiveListener implements DialogInterface.OnClickListener {
	final ProtectedListActivity activity;

	ConfirmDeletePositiveListener(ProtectedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int position = activity.selectedPosition;
		if (activity.protectedApps != null && position >= 0 && position < activity.protectedApps.size()) {
			Object record = activity.protectedApps.get(position);
			AppUtils.removeLockRecord(activity, ProtectedAppsAdapter.packageOf(record),
					ProtectedAppsAdapter.labelOf(activity, record), false);
			activity.protectedApps.remove(position);
			activity.adapter.notifyDataSetChanged();
			activity.startLockService();
		}
		activity.selectedPosition = -1;
		dialog.dismiss();
	}
}
