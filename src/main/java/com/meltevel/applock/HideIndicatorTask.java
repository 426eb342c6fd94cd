package com.meltevel.applock;

/**
 * Hides the scroll letter indicator; posted 300 ms after the last scroll event.
 */
class HideIndicatorTask implements Runnable {
	final AvailableListActivity activity;

	HideIndicatorTask(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideIndicator();
	}
}
