/*
 * Check-change listener that writes each change of the box straight to the settings, with no
 * dialog button needed to store it.
 */
package com.meltevel.applock;

import android.widget.CompoundButton;

/**
 * The block-rotation box of the screen filter dialog.
 */
class BlockRotationCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;

    BlockRotationCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settings.setBlockScreenRotation(isChecked);
    }
}
