package com.meltevel.applock;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * The block-screen-off box of the screen filter dialog. Ticking it raises a level of 40 to 100
 * and, unless the filter is on for some apps, turns it on for all apps.
 */
class BrightnessFilterAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;
    final int brightnessValue;
    final SeekBar brightness;
    final CheckBox filterToSome;
    final CheckBox filterToAll;

    BrightnessFilterAllCheckListener(SettingsActivity activity, int brightnessValue, SeekBar brightness, CheckBox filterToSome, CheckBox filterToAll) {
        this.activity = activity;
        this.brightnessValue = brightnessValue;
        this.brightness = brightness;
        this.filterToSome = filterToSome;
        this.filterToAll = filterToAll;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settings.setKeepScreenOn(isChecked);
        if (isChecked) {
            if (brightnessValue == 40)
                brightness.setProgress(100);
            if (!filterToSome.isChecked())
                filterToAll.setChecked(true);
        }
    }
}
