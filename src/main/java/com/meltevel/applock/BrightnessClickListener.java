/*
 * Opens the fragment's brightness dialog for the clicked row's list position, only when the
 * app-enabled check passes; the dialog itself reads and saves the per-app settings.
 */
package com.meltevel.applock;

import android.view.View;

import com.meltevel.applock.util.AppHelper;

class BrightnessClickListener implements View.OnClickListener {
    final ItemViewUpdater updater;

    BrightnessClickListener(ItemViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View view) {
        if (!AppHelper.isAppEnabled(updater.binder.adapter.fragment.activity)) return;
        updater.binder.adapter.fragment.onUserAction();
        updater.binder.adapter.fragment.showBrightnessDialog(updater.binder.position);
    }
}
