/*
 * Robolectric tests that drive the app's start through AppLauncher helpers: install fake
 * launchable apps, launch, type a password, then inspect the resulting activity. The first test
 * checks the effects of a first launch: stored default password, enabled flag, started lock
 * service and the lock screen. It then follows the right password to the main list. The second
 * checks that a wrong password leaves the lock screen open and cleared with an error.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Start of the app: launcher, first-launch defaults, lock screen, then the main screen's app list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void rightPasswordOpensTheAppList() {
        Application app = RuntimeEnvironment.getApplication();
        // Notes is installed before Camera, so the order check below must come from something
        // other than install order.
        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        AppLauncher.installLaunchableApp("com.example.camera", "Camera");

        Activity lock = AppLauncher.launch();
        AppPrefs prefs = new AppPrefs(app);
        assertEquals("7777", prefs.getPassword());
        assertTrue(prefs.isEnabled());
        // getNextStartedService takes the earliest queued start, so the lock service must be the
        // first service started.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
        assertTrue(lock instanceof PasswordActivity);

        Activity main = AppLauncher.enterPassword(lock, "7777");
        assertTrue(main instanceof MainActivity);
        String texts = AppLauncher.visibleTexts(main);
        // If Notes were missing, indexOf("Notes") would be -1 and the check fails; the texts are
        // the failure message.
        assertTrue(texts, texts.indexOf("Camera") >= 0 && texts.indexOf("Camera") < texts.indexOf("Notes"));
    }

    @Test
    public void wrongPasswordStaysOnTheLockScreen() {
        Activity lock = AppLauncher.launch();
        // Null means no next activity was opened.
        assertNull(AppLauncher.enterPassword(lock, "1234"));
        assertTrue(!lock.isFinishing());
        assertEquals("", ((EditText) lock.findViewById(R.id.ls_password)).getText().toString());
        TextView error = (TextView) lock.findViewById(R.id.ls_error);
        assertEquals(lock.getString(R.string.ls_wrong_password), error.getText().toString());
        // Runs work still queued on the main looper, so errors from it fail this test.
        ShadowLooper.idleMainLooper();
    }
}
