package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the backup dialog: closes it without writing a file.
 */
class BackupCancelClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final Dialog dialog;

    BackupCancelClickListener(SettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
