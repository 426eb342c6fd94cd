/*
 * Handles IntroActivity's messages on the main looper without keeping the activity alive.
 */
package com.meltevel.applock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of IntroActivity: message 1 closes the first-run progress dialog.
 */
class IntroHandler extends Handler {
    /**
     * A weak reference lets a finished activity be collected while messages are still queued.
     */
    private final WeakReference<IntroActivity> activityRef;

    IntroHandler(IntroActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<IntroActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        IntroActivity activity = activityRef.get();
        // Messages that arrive after the activity is collected are dropped.
        if (activity == null) {
            return;
        }
        // Checks that the dialog exists and is showing, so an early or repeated message does
        // nothing.
        if (msg.what == 1 && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
