package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Stores the chosen notification icon and has the lock service redraw its notification.
 */
class NotiIconChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    NotiIconChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.settings.setNotiIcon("" + newValue);
        AppUtils.sendDefaultNotificationUpdate(activity);
        return true;
    }
}
