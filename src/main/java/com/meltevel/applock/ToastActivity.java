package com.meltevel.applock;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.meltevel.applock.util.AppPrefs;

/**
 * Puts the screen filter over the app on top: a dim overlay window (overlayView) whose darkness
 * follows filterLevel (100 = no dimming, 20 = darkest), keeping the screen on (keep_screen_on) and
 * the rotation locked (rotation_lock) when asked. It shows nothing itself and finishes at once;
 * an earlier overlay is replaced, and AppUtils.removeOverlayView takes the overlay away.
 */
public class ToastActivity extends Activity {
    public static View overlayView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkgName = getIntent().getStringExtra("currentPkgName");
        int filterLevel = getIntent().getIntExtra("filterLevel", 100);
        boolean keepScreenOn = getIntent().getBooleanExtra("keep_screen_on", false);
        boolean rotationLock = getIntent().getBooleanExtra("rotation_lock", false);

        Context appContext = getApplicationContext();
        if (overlayView != null) {
            // this filter replaces the earlier one; the service keeps listening for a shake
            try {
                ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
                overlayView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View view = new View(appContext);
        int alpha = (100 - Math.max(0, Math.min(100, filterLevel))) * 255 / 100;
        view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (keepScreenOn) {
            flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT);
        if (rotationLock) {
            params.screenOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        try {
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, params);
            overlayView = view;
            if (pkgName != null) {
                // the service does not ask for the filter again while this app stays on top
                new AppPrefs(this).setLastUnlockPkgForScreenFilter(pkgName);
            }
        } catch (Exception e) {
            // no permission to draw over other apps
            e.printStackTrace();
        }
        finish();
    }
}
