/*
 * Calls AppUtils.shareAppLink with the settings activity and returns false, so the preference
 * keeps its default click handling.
 */
package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Shares the app's store link through the chooser.
 */
class ShareFriendsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ShareFriendsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.shareAppLink(activity);
        return false;
    }
}
