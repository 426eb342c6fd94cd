package com.meltevel.applock.util;

/**
 * Called when a background task has finished; result may be null.
 */
public interface ResultCallback {

	void onResult(Object result);
}
