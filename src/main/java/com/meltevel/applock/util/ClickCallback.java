package com.meltevel.applock.util;

/**
 * Called when the user presses a dialog button.
 */
public interface ClickCallback {

	void onClick();
}
