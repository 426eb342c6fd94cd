/*
 * Dialog button listener that exports the settings under the typed name; on success it reloads the
 * restore list from the files found afterwards, and it closes the dialog whether the export worked
 * or not.
 */
package com.meltevel.applock;

import android.app.Dialog;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevel.applock.util.AppUtils;

/**
 * OK of the backup dialog: writes the settings file under the given name and refreshes the
 * restore list with the files now present.
 */
class BackupOkClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final EditText backupName;
    final Dialog dialog;

    BackupOkClickListener(SettingsActivity activity, EditText backupName, Dialog dialog) {
        this.activity = activity;
        this.backupName = backupName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (AppUtils.exportSettingsFile(activity, backupName.getText().toString())) {
            String[] backupFiles = AppUtils.listSettingsFiles();
            ListPreference restore = (ListPreference) activity.findPreference("restore");
            // Entries and values get the same array, so the value chosen for restore is the file
            // name as listed.
            restore.setEntries(backupFiles);
            restore.setEntryValues(backupFiles);
            Toast.makeText(activity, activity.getResources().getString(R.string.pref_backup_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.pref_backup_fail), Toast.LENGTH_SHORT).show();
        }
        // Runs after both branches, so a failed export still closes the dialog.
        dialog.dismiss();
    }
}
