/*
 * Forwards the tap to SettingsActivity.showPasswordDialog; returning false leaves the preference's
 * default click handling in place.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Opens the password dialog.
 */
class PasswordClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PasswordClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showPasswordDialog();
        return false;
    }
}
