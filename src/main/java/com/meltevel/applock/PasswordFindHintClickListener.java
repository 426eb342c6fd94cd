/*
 * Forwards the tap to SettingsActivity.showPasswordFindDialog and returns false, so the preference
 * still runs its default click handling.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Opens the hint question dialog.
 */
class PasswordFindHintClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PasswordFindHintClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showPasswordFindDialog();
        return false;
    }
}
