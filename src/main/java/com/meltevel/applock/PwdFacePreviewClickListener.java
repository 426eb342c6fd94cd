/*
 * Calls AppUtils.launchLockScreen with an empty string as the package and
 * BaseActivity.ACTION_PASSWORD as the action; returning false leaves the default click handling in
 * place.
 */
package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Shows the lock screen as it is set now.
 */
class PwdFacePreviewClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PwdFacePreviewClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.launchLockScreen(activity, "", BaseActivity.ACTION_PASSWORD);
        return false;
    }
}
