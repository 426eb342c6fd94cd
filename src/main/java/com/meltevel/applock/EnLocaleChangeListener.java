package com.meltevel.applock;

import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

/**
 * Switches the app to English, keeping the device's locale to go back to, or back again.
 */
class EnLocaleChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    EnLocaleChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean val = Boolean.parseBoolean("" + newValue);
        if (val) {
            activity.settings.setOriginLocale(activity);
            AppUtils.forceEnglishLocale(activity);
        } else {
            AppUtils.applySavedLocale(activity);
            activity.settings.clearOriginLocale(activity);
        }
        return true;
    }
}
