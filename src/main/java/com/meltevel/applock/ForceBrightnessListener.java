package com.meltevel.applock;

import android.widget.CompoundButton;

/**
 * Keeps the dialog's force-brightness box in the activity's flag; OK stores it.
 */
class ForceBrightnessListener implements CompoundButton.OnCheckedChangeListener {
	final AvailableListActivity activity;

	ForceBrightnessListener(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.forceBrightnessEnabled = isChecked;
	}
}
