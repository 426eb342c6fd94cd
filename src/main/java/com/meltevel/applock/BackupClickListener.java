/*
 * Preference click listener that hands the tap to the activity's backup dialog.
 */
package com.meltevel.applock;

import android.preference.Preference;

/**
 * Opens the backup dialog.
 */
class BackupClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    BackupClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showBackupDialog();
        // False marks the click as not consumed, so default handling still runs.
        return false;
    }
}
