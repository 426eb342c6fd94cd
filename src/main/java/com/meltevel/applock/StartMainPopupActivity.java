package com.meltevel.applock;

import android.app.Activity;
import android.os.Bundle;

import com.meltevel.applock.util.AppUtils;

/**
 * Opened by a tap on the notification: asks for the password (the lock screen of the stored type,
 * for this app's own package), which then opens MainActivity.
 */
public class StartMainPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.launchLockScreenNow(this, MainActivity.class.getPackage().getName(), "");
        finish();
    }
}
