/*
 * Settings listener for the always-lock box: either new value sets delay_lock to its opposite, and
 * only switching always lock on also calls resetLockState and refreshes the default notification.
 */
package com.meltevel.applock;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Always lock and delay lock exclude each other. Turning always lock on forgets the apps
 * unlocked so far.
 */
class AlwaysLockChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    AlwaysLockChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Appending "" turns the Boolean into "true" or "false"; any other value, null included,
        // parses as false and ticks delay_lock.
        boolean val = Boolean.parseBoolean(newValue + "");
        if (val) {
            ((CheckBoxPreference) activity.findPreference("delay_lock")).setChecked(false);
            AppUtils.resetLockState(activity);
            AppUtils.sendDefaultNotificationUpdate(activity);
        } else {
            ((CheckBoxPreference) activity.findPreference("delay_lock")).setChecked(true);
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
