package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the password dialog: closes it and keeps the password.
 */
class PasswordCancelClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final Dialog dialog;

    PasswordCancelClickListener(SettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
