package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * The "enable" box has already stored its new value when clicked: the lock service starts, or
 * stops when the screen manager is off too, or keeps only the screen manager running.
 */
class EnablePrefClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    EnablePrefClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!activity.settings.isEnabled() && !activity.settings.isEnableScreenManager())
            AppUtils.stopLockServiceWithToast(activity);
        else if (activity.settings.isEnabled())
            AppUtils.enableLockService(activity, true, false);
        else
            AppUtils.applyLockModeTwo(activity);
        return false;
    }
}
