package com.meltevel.applock;

import android.preference.Preference;

/**
 * The box stores auto login itself; nothing else changes.
 */
class AutoLoginChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    AutoLoginChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
