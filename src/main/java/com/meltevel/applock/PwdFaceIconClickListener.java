/*
 * Forwards the tap to SettingsActivity.showFaceIconDialog and returns false, so the default click
 * handling still runs.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Opens the lock icon dialog.
 */
class PwdFaceIconClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PwdFaceIconClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showFaceIconDialog();
        return false;
    }
}
