/*
 * Forwards the tap to SettingsActivity.showBrightnessDialog and returns false, so the preference's
 * default click handling still runs.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Opens the screen filter dialog.
 */
class ScreenFilterClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ScreenFilterClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showBrightnessDialog();
        return false;
    }
}
