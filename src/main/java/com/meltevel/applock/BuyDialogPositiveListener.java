package com.meltevel.applock;

import android.content.DialogInterface;

import com.meltevel.applock.util.AppUtils;

/**
 * OK on the buy dialog opens this app's store page, where the full version is bought.
 */
class BuyDialogPositiveListener implements DialogInterface.OnClickListener {
	final AvailableListActivity activity;

	BuyDialogPositiveListener(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppUtils.openMarketPage(activity);
	}
}
