package com.meltevel.applock;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * The box that turns the screen filter on for all apps. The two filter boxes exclude each other;
 * with neither ticked, the bar and the blocking boxes are disabled.
 */
class ScreenFilterAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity activity;
    final CheckBox other;
    final SeekBar brightness;
    final CheckBox blockRotation;
    final CheckBox blockScreenOff;
    final CheckBox self;

    ScreenFilterAllCheckListener(SettingsActivity activity, CheckBox other, SeekBar brightness, CheckBox blockRotation, CheckBox blockScreenOff, CheckBox self) {
        this.activity = activity;
        this.other = other;
        this.brightness = brightness;
        this.blockRotation = blockRotation;
        this.blockScreenOff = blockScreenOff;
        this.self = self;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        save(isChecked);
        if (isChecked) {
            other.setChecked(false);
            brightness.setEnabled(true);
            blockRotation.setEnabled(true);
            blockScreenOff.setEnabled(true);
        } else if (!self.isChecked() && !other.isChecked()) {
            brightness.setEnabled(false);
            blockRotation.setEnabled(false);
            blockScreenOff.setEnabled(false);
        }
    }

    void save(boolean isChecked) {
        activity.settings.setScreenFilterForceToAll(isChecked);
    }
}
