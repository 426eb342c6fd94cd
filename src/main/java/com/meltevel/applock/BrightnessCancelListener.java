/*
 * Button listener that relies on the activity's brightnessDialog field holding the dialog on
 * screen when tapped.
 */
package com.meltevel.applock;

import android.view.View;

/**
 * Closes the brightness dialog without saving.
 */
class BrightnessCancelListener implements View.OnClickListener {
	final AvailableListActivity activity;

	BrightnessCancelListener(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.brightnessDialog.dismiss();
	}
}
