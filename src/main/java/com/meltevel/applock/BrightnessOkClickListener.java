package com.meltevel.applock;

import android.content.Intent;
import android.view.View;

import com.meltevel.applock.service.AppLockService;

/**
 * OK of the screen filter dialog: every change is already stored, so it tells the lock service
 * to apply them (action 10) and closes the dialog.
 */
class BrightnessOkClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    BrightnessOkClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AppLockService.class);
        intent.putExtra("action", 10);
        activity.startService(intent);
        activity.brightnessDialog.dismiss();
    }
}
