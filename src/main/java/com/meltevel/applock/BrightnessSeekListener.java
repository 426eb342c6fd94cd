package com.meltevel.applock;

import android.widget.SeekBar;

/**
 * Shows the brightness dialog's level as a percentage while the bar moves. The minimum is
 * checked only when OK is pressed.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final AvailableListActivity activity;

	BrightnessSeekListener(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.showBrightnessLevel(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
