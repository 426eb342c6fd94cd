package com.meltevel.applock;

import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Keeps the dialog's block-screen-off box in the activity's flag; OK stores it. Ticking it with
 * nothing saved and the bar at 0 raises the bar to 100, so OK passes the minimum check.
 */
class BlockScreenOffListener implements CompoundButton.OnCheckedChangeListener {
	final AvailableListActivity activity;
	final SeekBar seekBar;

	BlockScreenOffListener(AvailableListActivity activity, SeekBar seekBar) {
		this.activity = activity;
		this.seekBar = seekBar;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && !activity.settingsFound && seekBar.getProgress() == 0) {
			seekBar.setProgress(100);
		}
		activity.blockScreenOffEnabled = isChecked;
	}
}
