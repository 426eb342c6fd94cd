package com.meltevel.applock;

import android.app.Activity;
import android.os.Bundle;

import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

import java.util.List;

/**
 * The home activity of this app, enabled while the home screen lock is on: it asks for the
 * password before the real home screen (the pending package) opens.
 */
public class HomeLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPrefs settings = new AppPrefs(this);
        String homePackage = settings.getPendingPackage(this);
        if ("".equals(homePackage)) {
            List<String> launchers = AppUtils.getLauncherPackagesExcludingSelf(this);
            if (!launchers.isEmpty()) {
                homePackage = launchers.get(0);
                settings.setPendingPackage(this, homePackage);
            }
        }
        if (settings.isLockHomeScreenEnabled() && settings.isEnabled()) {
            BaseActivity.pendingHomeLaunch = true;
            AppUtils.launchLockScreenNow(this, homePackage, "");
        } else {
            AppUtils.openHomeScreenSafely(this);
        }
        finish();
    }
}
