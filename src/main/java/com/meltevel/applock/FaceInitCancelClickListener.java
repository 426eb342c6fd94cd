package com.meltevel.applock;

import android.content.DialogInterface;

/**
 * Cancel of the reset dialog: keeps the lock screen as it is.
 */
class FaceInitCancelClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    FaceInitCancelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
