/*
 * Runs when the delay lock box is toggled, before its new value is stored, and sets the always
 * lock box to the opposite value.
 */
package com.meltevel.applock;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Delay lock and always lock exclude each other.
 */
class DelayLockChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    DelayLockChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Appending "" turns the value into text, so null gives "null" and parses as false.
        boolean val = Boolean.parseBoolean(newValue + "");
        if (val) {
            ((CheckBoxPreference) activity.findPreference("always_lock")).setChecked(false);
        } else {
            ((CheckBoxPreference) activity.findPreference("always_lock")).setChecked(true);
            // Only turning delay lock off asks the service to refresh its notification.
            AppUtils.sendDefaultNotificationUpdate(activity);
        }
        // True lets the box store its new value.
        return true;
    }
}
