package com.meltevel.applock;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The brightness bar of the settings' screen filter dialog: shows the level while it moves and
 * stores it when released. Levels below 20 are refused and 40 is stored instead.
 */
class BrightnessSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final SettingsActivity activity;

    BrightnessSeekListener2(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        TextView txt = (TextView) activity.brightnessDialog.findViewById(R.id.txt_brightness_level);
        txt.setText(progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        int progress = bar.getProgress();
        if (progress < 20) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_err_minimum), Toast.LENGTH_SHORT).show();
            bar.setProgress(40);
            activity.settings.setScreenFilterLevel(40);
        } else {
            activity.settings.setScreenFilterLevel(progress);
        }
    }
}
