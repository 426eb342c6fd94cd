package com.meltevel.applock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ends LockMgrFragment's in-app review flow: the request is not made again, and ads may show
 * again.
 */
class ReviewListener implements OnCompleteListener<Void> {
	final LockMgrFragment fragment;

	ReviewListener(LockMgrFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete(Task<Void> task) {
		fragment.settings.setPollNeverShown();
		MainActivity.adsEnabled = true;
	}
}
