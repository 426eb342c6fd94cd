/*
 * Opens the reset confirmation from a preference click; the dialog's own buttons decide what
 * changes.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Asks whether to reset the lock screen look.
 */
class FaceInitDefaultClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    FaceInitDefaultClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showFaceInitDialog();
        // False leaves default click handling to the preference.
        return false;
    }
}
