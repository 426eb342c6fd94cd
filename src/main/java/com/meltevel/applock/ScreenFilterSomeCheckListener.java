package com.meltevel.applock;

import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * The box that turns the screen filter on for the chosen apps. It behaves as the box for all apps
 * (ScreenFilterAllCheckListener) and stores its own setting.
 */
class ScreenFilterSomeCheckListener extends ScreenFilterAllCheckListener {

    ScreenFilterSomeCheckListener(SettingsActivity activity, CheckBox other, SeekBar brightness, CheckBox blockRotation, CheckBox blockScreenOff, CheckBox self) {
        super(activity, other, brightness, blockRotation, blockScreenOff, self);
    }

    @Override
    void save(boolean isChecked) {
        activity.settings.setScreenFilterForceToSome(isChecked);
    }
}
