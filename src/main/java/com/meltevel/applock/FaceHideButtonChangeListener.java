/*
 * Copies the lock screen's hide-buttons box into the app settings as soon as it changes.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Stores whether the lock screen hides its buttons.
 */
class FaceHideButtonChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    FaceHideButtonChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.settings.setPwdFaceHideBtn(Boolean.parseBoolean("" + newValue));
        // Returning true lets the preference keep the new value as well.
        return true;
    }
}
