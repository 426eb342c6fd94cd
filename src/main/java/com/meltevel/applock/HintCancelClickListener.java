package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the hint dialog: closes it and keeps the stored question and answer.
 */
class HintCancelClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final Dialog dialog;

    HintCancelClickListener(SettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
