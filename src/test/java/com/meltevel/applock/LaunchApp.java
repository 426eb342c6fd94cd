package com.meltevel.applock;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher would and prints what each screen shows:
 * {@code mvn -q test -Dtest=LaunchApp -Dpassword=7777}. Not part of the test suite (pom excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() {
        String password = System.getProperty("password", "");
        // Two ordinary apps on the simulated device, so that the main screen has a list to show.
        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        AppLauncher.installLaunchableApp("com.example.calculator", "Calculator");
        Activity screen = AppLauncher.launch();
        print(screen);
        Activity next = AppLauncher.enterPassword(screen, password);
        print(next != null ? next : screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppLauncher.visibleTexts(screen));
    }
}
