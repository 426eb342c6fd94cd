/*
 * Collects a drawn gesture on the overlay and saves it only when OK is pressed. Each finished
 * gesture replaces the kept one, so the last one drawn before OK is saved. Cancel closes without
 * writing anything.
 */
package com.meltevel.applock;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;

import java.io.File;

/**
 * Draws the unlock gesture and stores it as "main_gesture" in the gesture library at
 * AppConstants.gesturesDir; the password type then becomes the gesture (type 4).
 */
public class GestureCreateActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * Null until the user completes a gesture on the overlay.
     */
    private Gesture drawnGesture = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_gesture_create);
        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.ls_gesture_overlay);
        overlay.addOnGesturePerformedListener(this);
        findViewById(R.id.ls_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveGesture();
            }
        });
        findViewById(R.id.ls_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Later gestures overwrite earlier ones; nothing is written here.
        drawnGesture = gesture;
    }

    private void saveGesture() {
        if (drawnGesture == null) {
            Toast.makeText(this, R.string.ls_gesture_none, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(AppConstants.gesturesDir);
        // Creates the library's folder so the library file can be written into it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        GestureLibrary library = GestureLibraries.fromFile(file);
        // Loading first keeps any other entries already in the file when it is saved back.
        library.load();
        // Removing first leaves exactly one gesture under the name, instead of adding a second
        // sample to the entry.
        library.removeEntry("main_gesture");
        library.addGesture("main_gesture", drawnGesture);
        if (library.save()) {
            // The password type switches only after the file is written, so a failed save keeps
            // the old type.
            new AppPrefs(this).setPwdType("4");
            Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The activity stays open so the user can draw and try again.
            Toast.makeText(this, R.string.msg_err_1, Toast.LENGTH_SHORT).show();
        }
    }
}
