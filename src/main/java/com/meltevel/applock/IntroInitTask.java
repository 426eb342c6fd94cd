package com.meltevel.applock;

import android.content.Context;

import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.SharedMemory;

/**
 * First-run work that IntroActivity starts on its own thread: makes the app's data folder and
 * loads the lock tables into the shared in-memory cache.
 */
class IntroInitTask implements Runnable {
    private final Context context;

    IntroInitTask(IntroActivity activity) {
        context = activity.getApplicationContext();
    }

    public void run() {
        try {
            AppUtils.ensureDataFolder(context);
            SharedMemory.getInstance(context).refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
