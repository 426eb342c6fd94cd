package com.meltevel.applock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meltevel.applock.util.AppUtils;

/**
 * Application class. usageStatsEnabled tells the lock service whether the foreground app can be
 * read through UsageStatsManager (Android 5.1 and later). The service's toast broadcast
 * ("com.meltevel.applock.toast") is turned into ToastActivity here, which puts the screen filter
 * over the app.
 */
public class AppLockApplication extends Application {
    public static boolean usageStatsEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;

    @Override
    public void onCreate() {
        super.onCreate();
        usageStatsEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;

        BroadcastReceiver toastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.startToastActivity(context,
                        intent.getStringExtra("currentPkgName"),
                        intent.getIntExtra("filterLevel", 100),
                        intent.getBooleanExtra("keep_screen_on", false),
                        intent.getBooleanExtra("rotation_lock", false));
            }
        };
        IntentFilter filter = new IntentFilter("com.meltevel.applock.toast");
        AppUtils.registerOwnReceiver(this, toastReceiver, filter);
    }
}
