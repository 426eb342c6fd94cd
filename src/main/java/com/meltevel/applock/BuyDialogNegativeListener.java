package com.meltevel.applock;

import android.content.DialogInterface;

/**
 * Cancel on the buy dialog only closes it.
 */
class BuyDialogNegativeListener implements DialogInterface.OnClickListener {
	final AvailableListActivity activity;

	BuyDialogNegativeListener(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
