package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * The screen manager box has already stored its new value when clicked: with the lock off too
 * the service stops; with the lock off and the manager on it starts.
 */
class ScreenManagerClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    ScreenManagerClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!activity.settings.isEnabled() && !activity.settings.isEnableScreenManager())
            AppUtils.stopLockServiceWithToast(activity);
        if (!activity.settings.isEnabled() && activity.settings.isEnableScreenManager())
            AppUtils.enableLockService(activity, true, false);
        return false;
    }
}
