package com.meltevel.applock;

import android.preference.Preference;

/**
 * The wallpaper list: "2" (from the gallery) is stored only once a picture is chosen, through
 * the gallery dialog; any other choice is stored at once.
 */
class WallpaperChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity activity;

    WallpaperChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        PasswordActivity.cachedWallpaper = null;
        if ("2".equals("" + newValue)) {
            activity.showGalleryDialog();
            return false;
        }
        return true;
    }
}
