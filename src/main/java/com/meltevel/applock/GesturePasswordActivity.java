/*
 * Checks each drawn gesture against the stored gesture library and unlocks on a close enough
 * match. The library is loaded once in onCreate. Each finished gesture is scored and ends in the
 * base class's onUnlockSuccess or onUnlockFailed.
 */
package com.meltevel.applock;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppUtils;

import java.io.File;

/**
 * Lock screen for the gesture (type 4): a gesture recognised as "main_gesture" with at least the
 * chosen accuracy as score unlocks, another one shows the error. Without a stored gesture the
 * number password screen opens instead.
 */
public class GesturePasswordActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {
    private GestureLibrary library;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.hasMainGesture(this)) {
            // Copies the incoming intent so the number screen receives the same extras.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, PasswordActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        library = GestureLibraries.fromFile(new File(AppConstants.gesturesDir));
        library.load();

        setContentView(R.layout.ls_gesture);
        errorView = (TextView) findViewById(R.id.ls_error);
        applyFace((ImageView) findViewById(R.id.ls_icon), (TextView) findViewById(R.id.ls_message),
                getString(R.string.ls_gesture_hint));
        // Without a background bitmap the layout's own background stays.
        Bitmap background = loadBackground();
        if (background != null) {
            findViewById(R.id.ls_root).setBackground(new BitmapDrawable(getResources(), background));
        }

        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.ls_gesture_overlay);
        // The drawn stroke is shown only when the gesture path setting is on.
        overlay.setGestureVisible(settings.isUseGesturePath());
        overlay.addOnGesturePerformedListener(this);

        showPopupIfAsked(findViewById(R.id.ls_entry));
    }

    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Ignores gestures that finish after an unlock has already happened.
        if (unlocked) {
            return;
        }
        // The stored accuracy is used directly as the minimum score; e.g. accuracy 3 accepts a
        // prediction scoring 3.2 but not 2.9.
        double minScore = settings.getGestureAccuracy();
        // Predictions cover the whole library; only the entry named main_gesture can unlock, and
        // other names are passed over.
        for (Prediction prediction : library.recognize(gesture)) {
            if ("main_gesture".equals(prediction.name) && prediction.score >= minScore) {
                onUnlockSuccess();
                return;
            }
        }
        // Reached when no prediction qualifies, including when the list of predictions is empty;
        // "4" is the gesture's password type.
        onUnlockFailed("4", errorView, R.string.ls_wrong_gesture);
    }
}
