/*
 * Every branch returns false, so the preference never stores the new value itself. The box is
 * unticked explicitly when stealth is turned off.
 */
package com.meltevel.applock;

import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.meltevel.applock.util.AppUtils;

/**
 * Stealth mode is never set by the box itself: turning it on goes through the stealth dialog
 * (dialog 10), turning it off shows the launcher icon again.
 */
class StealthModeChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;
    final CheckBoxPreference stealthMode;

    StealthModeChangeListener(SettingsActivity activity, CheckBoxPreference stealthMode) {
        this.activity = activity;
        this.stealthMode = stealthMode;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // From Android 10 on, the change is refused with a toast and the box stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_stealth_mode_not_supported), Toast.LENGTH_LONG).show();
            return false;
        }
        // Parsing the string form means only "true", in any letter case, counts as ticked.
        boolean check = Boolean.parseBoolean(newValue + "");
        if (check) {
            activity.showDialog(10);
        } else {
            AppUtils.enableIntroActivity(activity);
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_disable_stealth_mode), Toast.LENGTH_LONG).show();
            // Because false is returned, the box is unticked here by hand.
            stealthMode.setChecked(false);
        }
        return false;
    }
}
