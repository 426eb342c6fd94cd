/*
 * Lets the user pick the gesture accuracy on a seek bar and stores it only on OK. The bar's
 * progress starts at 0, so each read adds 1 and the stored value goes onto the bar minus 1. Cancel
 * closes without saving.
 */
package com.meltevel.applock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.applock.util.AppPrefs;

/**
 * Sets how closely a gesture must match the stored one (1 loose to 10 strict); the gesture lock
 * screen takes it as the lowest recognition score that unlocks.
 */
public class GestureAccuraryActivity extends Activity {
    private AppPrefs settings;
    private SeekBar seekBar;
    private TextView valueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_gesture_accuracy);
        settings = new AppPrefs(this);
        valueView = (TextView) findViewById(R.id.ls_message);
        seekBar = (SeekBar) findViewById(R.id.ls_accuracy_seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 shows as 1, so the label matches the value OK will store.
                valueView.setText(getString(R.string.ls_accuracy_value, progress + 1));
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // A stored 7 places the bar at progress 6.
        seekBar.setProgress(settings.getGestureAccuracy() - 1);
        // Sets the label directly, because setProgress fires no change when the value equals the
        // current progress, e.g. a stored 1 on a bar already at 0.
        valueView.setText(getString(R.string.ls_accuracy_value, seekBar.getProgress() + 1));
        findViewById(R.id.ls_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores progress + 1, e.g. progress 9 saves 10.
                settings.setGestureAccuracy(seekBar.getProgress() + 1);
                Toast.makeText(GestureAccuraryActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        findViewById(R.id.ls_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaves the stored accuracy unchanged.
                finish();
            }
        });
    }
}
