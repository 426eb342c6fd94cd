/*
 * Cancel handler of the protected list's delete confirmation; no lock record or service call is
 * touched.
 */
package com.meltevel.applock;

import android.content.DialogInterface;

/**
 * Cancel on the delete confirmation keeps the lock.
 */
class ConfirmDeleteNegativeListener implements DialogInterface.OnClickListener {
	final ProtectedListActivity activity;

	ConfirmDeleteNegativeListener(ProtectedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 means no app is chosen, which the OK handler skips.
		activity.selectedPosition = -1;
		dialog.dismiss();
	}
}
