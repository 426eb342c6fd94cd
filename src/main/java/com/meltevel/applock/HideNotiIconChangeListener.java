package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Stores whether the notification icon is hidden and has the lock service redraw its
 * notification.
 */
class HideNotiIconChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    HideNotiIconChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.settings.setHideNotiIcon(Boolean.parseBoolean(newValue + ""));
        AppUtils.sendDefaultNotificationUpdate(activity);
        return true;
    }
}
