/*
 * Passes the chosen entry as a string, together with the ListPreference, to
 * DialogHelper.showRestoreDialog. Returning true lets the preference keep the new value at once,
 * before the dialog is answered.
 */
package com.meltevel.applock;

import android.preference.ListPreference;
import android.preference.Preference;

import com.meltevel.applock.util.DialogHelper;

/**
 * Asks before restoring the chosen backup file.
 */
class RestoreChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    RestoreChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DialogHelper.showRestoreDialog(activity, "" + newValue, (ListPreference) preference);
        return true;
    }
}
