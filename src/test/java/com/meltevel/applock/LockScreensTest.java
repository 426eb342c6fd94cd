/*
 * Opens the app's lock screens the way the service, the notification and the home key do, then
 * types, taps, draws or performs gestures and checks the result. Most tests start a screen with an
 * AppUtils launch helper and let AppLauncher.startNext build the activity from the intent just
 * started. Results are read from whether the screen finishes, the last-unlock prefs, the next
 * started activity or service, and static flags on other classes. setUp stores the number password
 * "1234" as type "1" and resets those static flags, so nothing one test sets carries into the
 * next.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;
import com.meltevel.applock.pattern.LockPatternView;
import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.service.CommonService;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.ConnectivityReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The lock screens as the service, the notification and the home key open them. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * Installed in setUp as a launchable app, so its label "Notes" can show up in intruder-photo
     * requests.
     */
    private static final String NOTES = "com.example.notes";
    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs(app);
        prefs.setPassword("1234");
        // Type "1" is the number password. Tests switch to "2" (pattern) and "3" (text), and
        // creating a gesture sets "4".
        prefs.setPwdType("1");
        prefs.setEnable(true);
        AppLauncher.installLaunchableApp(NOTES, "Notes");
        // These statics are read and written by the lock screens, receivers and service, and they
        // keep their values between tests unless reset here.
        BaseActivity.pendingHomeLaunch = false;
        ToastActivity.overlayView = null;
        ConnectivityReceiver.hasAllowedTicket = false;
        ConnectivityReceiver.enableProcessing = false;
        ConnectivityReceiver.disableProcessing = false;
        AppLockService.wifiStatus = -1;
    }

    /**
     * Returns whichever lock activity class the current password type selects.
     */
    private Activity lock(String pkg, String action) {
        AppUtils.launchLockScreen(app, pkg, action);
        return AppLauncher.startNext(Activity.class);
    }

    /** Types on the lock screen and presses OK; returns the intent the screen started, or null. */
    private Intent type(Activity lock, String password) {
        ((EditText) lock.findViewById(R.id.ls_password)).setText(password);
        // Idling lets posted work run before the started-activity queue is checked. Null means
        // nothing was started, for example when the screen only finishes.
        lock.findViewById(R.id.ls_ok).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertRefused(Activity lock, int messageId) {
        // A refused entry keeps the screen open and shows the given message in ls_error.
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(messageId), ((TextView) lock.findViewById(R.id.ls_error)).getText().toString());
    }

    /**
     * An unlock finishes the screen, records the package, and stores last_unlock_time within 60 s
     * of now.
     */
    private void assertUnlocked(Activity lock, String pkg) {
        assertTrue(lock.isFinishing());
        assertTrue(prefs.isLastUnlockPkg(pkg));
        long at = PreferenceManager.getDefaultSharedPreferences(app).getLong("last_unlock_time", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 60000);
    }

    private static boolean isHome(Intent intent) {
        return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void numberPasswordUnlocksAnotherAppAndRefusesAWrongOne() {
        Activity lock = lock(NOTES, "");
        assertTrue(lock instanceof PasswordActivity);
        // A wrong number is refused, the field is cleared and no unlock is recorded.
        assertNull(type(lock, "9999"));
        assertRefused(lock, R.string.ls_wrong_password);
        assertEquals("", ((EditText) lock.findViewById(R.id.ls_password)).getText().toString());
        assertFalse(prefs.isLastUnlockPkg(NOTES));
        // The delete key removes the 9, so six presses leave "1234".
        for (int id : new int[] {R.id.ls_key_1, R.id.ls_key_2, R.id.ls_key_9, R.id.ls_key_del, R.id.ls_key_3, R.id.ls_key_4}) {
            lock.findViewById(id).performClick();
        }
        assertEquals("1234", ((EditText) lock.findViewById(R.id.ls_password)).getText().toString());
        lock.findViewById(R.id.ls_ok).performClick();
        // Unlocking another app starts nothing new; the lock screen just finishes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertUnlocked(lock, NOTES);
    }

    /** The intruder photo requests sent to CommonService since the last call, as "kind status app". */
    private ArrayList<String> photoRequests() {
        // Drains the started-service queue and keeps only the intents for CommonService.
        ArrayList<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CommonService.class.getName().equals(i.getComponent().getClassName())) {
                out.add(i.getStringExtra("param1") + " " + i.getStringExtra("param2") + " " + i.getStringExtra("param3"));
            }
        }
        return out;
    }

    @Test
    public void fromTheThirdWrongEntryInARowIntruderPhotosAreAsked() {
        Activity lock = lock(NOTES, "");
        // Two wrong entries send no request. The third sends "1 false Notes", where the first
        // field matches the stored password type and the last is the app label.
        type(lock, "1");
        type(lock, "2");
        assertTrue(photoRequests().isEmpty());
        type(lock, "3");
        assertEquals(Arrays.asList("1 false Notes"), photoRequests());
        type(lock, "1234");

        // With a fresh text-password screen the count again asks on the third wrong entry, sending
        // "3 false Notes".
        prefs.setPwdType("3");
        prefs.setTextPwd("secret");
        lock = lock(NOTES, "");
        type(lock, "a");
        type(lock, "b");
        assertTrue(photoRequests().isEmpty());
        type(lock, "c");
        assertEquals(Arrays.asList("3 false Notes"), photoRequests());
    }

    @Test
    public void ownPackageAndActionsAfterTheRightPassword() {
        // Unlocking this app's own package opens MainActivity.
        Intent next = type(lock(app.getPackageName(), ""), "1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // ACTION_PASSWORD with no package finishes after the right password and starts nothing.
        Activity preview = lock("", BaseActivity.ACTION_PASSWORD);
        assertNull(type(preview, "1234"));
        assertTrue(preview.isFinishing());

        assertNull(type(lock("", BaseActivity.ACTION_MOBILE_DATA_ENABLE), "1234"));
        assertTrue(ConnectivityReceiver.hasAllowedTicket);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The wifi action turns wifi back on and sets the service's wifiStatus to 1.
        type(lock("", "wifi_enable"), "1234");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, AppLockService.wifiStatus);

        ConnectivityReceiver.disableProcessing = true;
        AppUtils.launchLockScreen(app, "", BaseActivity.ACTION_MOBILE_DATA_DISABLE);
        // Built through a controller from the started intent so the test can call destroy, which
        // clears disableProcessing.
        ActivityController<PasswordActivity> data = Robolectric.buildActivity(PasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        data.get().onBackPressed();
        assertTrue(isHome(shadowOf(app).getNextStartedActivity()));
        data.destroy();
        assertFalse(ConnectivityReceiver.disableProcessing);
        // Backing out of the USB lock goes to the home screen and records no unlock for the
        // settings package.
        Activity usb = lock("com.android.settings", BaseActivity.ACTION_USB);
        usb.onBackPressed();
        assertTrue(usb.isFinishing());
        assertTrue(isHome(shadowOf(app).getNextStartedActivity()));
        assertFalse(prefs.isLastUnlockPkg("com.android.settings"));
    }

    @Test
    public void textPasswordUnlocksAndAutoLoginNeedsNoOk() {
        prefs.setPwdType("3");
        prefs.setTextPwd("secret");
        Activity lock = lock(NOTES, "");
        assertTrue(lock instanceof PasswordActivity);
        // The text type hides the number keypad, and "1234" is then refused as a wrong password.
        assertEquals(View.GONE, lock.findViewById(R.id.ls_keypad).getVisibility());
        assertNull(type(lock, "1234"));
        assertRefused(lock, R.string.ls_wrong_password);
        type(lock, "secret");
        assertUnlocked(lock, NOTES);

        prefs.setAutoLogin(true);
        Activity auto = lock("com.example.other", "");
        ((EditText) auto.findViewById(R.id.ls_password)).setText("secre");
        assertFalse(auto.isFinishing());
        ((EditText) auto.findViewById(R.id.ls_password)).append("t");
        assertUnlocked(auto, "com.example.other");
    }

    /**
     * Maps cell 0 to 8 of a 3 by 3 grid of 100 px cells to its centre: cell 5 is column 2, row 1,
     * so (250, 150). The first point is DOWN, the rest are MOVE, and an UP repeats the last point.
     * Event times step by 1 ms.
     */
    private static void draw(LockPatternView view, Integer... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = 50 + cells[i] % 3 * 100;
            float y = 50 + cells[i] / 3 * 100;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void patternIsChosenStoredAndUnlocks() {
        // Removes the stored pattern so the pattern screen has nothing to check against.
        app.deleteFile("perfect_applock_gesture.key");
        prefs.setPwdType("2");
        // no pattern stored yet: the number password screen stands in
        Robolectric.buildActivity(PatternPasswordActivity.class,
                new Intent(app, PatternPasswordActivity.class).putExtra("package_name", NOTES)).create();
        // With no stored pattern, the pattern screen hands over to the number password screen.
        assertEquals(PasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity choose = Robolectric.buildActivity(ChooseLockPatternExampleActivity.class).setup().get();
        LockPatternView.OnPatternListener chooser = (LockPatternView.OnPatternListener) choose;
        TextView message = (TextView) choose.findViewById(R.id.ls_message);
        // Three cells are refused as too short.
        chooser.onPatternDetected(Arrays.asList(0, 1, 2));
        assertEquals(choose.getString(R.string.ls_pattern_too_short), message.getText().toString());
        // Two different five-cell patterns do not match, and nothing is saved.
        chooser.onPatternDetected(Arrays.asList(0, 1, 2, 5, 8));
        chooser.onPatternDetected(Arrays.asList(0, 3, 6, 7, 8));
        assertEquals(choose.getString(R.string.msg_password_notmatch), message.getText().toString());
        assertFalse(new PatternChecker(app.getContentResolver(), app).hasSavedPattern());
        // The same pattern twice is saved, finishes the chooser and sets the type to "2".
        chooser.onPatternDetected(Arrays.asList(0, 1, 2, 5, 8));
        chooser.onPatternDetected(Arrays.asList(0, 1, 2, 5, 8));
        assertTrue(choose.isFinishing());
        assertTrue(new PatternChecker(app.getContentResolver(), app).hasSavedPattern());
        assertEquals("2", prefs.getPasswordType());

        Activity lock = lock(NOTES, "");
        assertTrue(lock instanceof PatternPasswordActivity);
        LockPatternView view = (LockPatternView) lock.findViewById(R.id.ls_pattern_view);
        // The 300 by 300 layout puts the 100 px cells where draw expects them.
        view.layout(0, 0, 300, 300);
        draw(view, 0, 3, 6, 7, 8);
        assertRefused(lock, R.string.ls_wrong_pattern);
        draw(view, 0, 1, 2, 5, 8);
        assertUnlocked(lock, NOTES);
    }

    private static Gesture gesture(float[][] points) {
        ArrayList<GesturePoint> list = new ArrayList<GesturePoint>();
        for (int i = 0; i < points.length; i++) {
            // All points form one stroke, 20 ms apart.
            list.add(new GesturePoint(points[i][0], points[i][1], i * 20L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(list));
        return gesture;
    }

    /**
     * Two clearly different shapes: the circle must be refused once the zigzag is saved.
     */
    private static final float[][] ZIGZAG = {{0, 0}, {50, 50}, {100, 100}, {50, 150}, {0, 200}, {50, 250}, {100, 300}};
    private static final float[][] CIRCLE = {{100, 0}, {170, 30}, {200, 100}, {170, 170}, {100, 200}, {30, 170},
            {0, 100}, {30, 30}, {95, 0}};

    @Test
    public void gestureIsCreatedTunedAndUnlocks() {
        new File(AppConstants.gesturesDir).delete();
        // Checks the gesture store is empty after the delete, so creation starts fresh.
        assertFalse(AppUtils.hasMainGesture(app));
        GestureCreateActivity create = Robolectric.buildActivity(GestureCreateActivity.class).setup().get();
        // OK with nothing drawn shows ls_gesture_none and keeps the screen open.
        create.findViewById(R.id.ls_ok).performClick();
        assertEquals(create.getString(R.string.ls_gesture_none), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        GestureOverlayView overlay = (GestureOverlayView) create.findViewById(R.id.ls_gesture_overlay);
        create.onGesturePerformed(overlay, gesture(ZIGZAG));
        create.findViewById(R.id.ls_ok).performClick();
        assertTrue(create.isFinishing());
        assertTrue(AppUtils.hasMainGesture(app));
        assertEquals("4", prefs.getPasswordType());

        Activity accuracy = Robolectric.buildActivity(GestureAccuraryActivity.class).setup().get();
        ((SeekBar) accuracy.findViewById(R.id.ls_accuracy_seek)).setProgress(5);
        accuracy.findViewById(R.id.ls_ok).performClick();
        assertEquals(6, prefs.getGestureAccuracy());

        GesturePasswordActivity lock = (GesturePasswordActivity) lock(NOTES, "");
        GestureOverlayView lockOverlay = (GestureOverlayView) lock.findViewById(R.id.ls_gesture_overlay);
        lock.onGesturePerformed(lockOverlay, gesture(CIRCLE));
        assertRefused(lock, R.string.ls_wrong_gesture);
        lock.onGesturePerformed(lockOverlay, gesture(ZIGZAG));
        assertUnlocked(lock, NOTES);
    }

    @Test
    public void fakeAndFingerPopupsHideTheEntry() {
        // This argument set opens a screen with the fake popup: the entry is hidden, a dialog says
        // "has stopped", and FakePopupCnt becomes 1.
        AppUtils.launchPasswordActivity(app, "", NOTES, "", -1, false, false, true, false, false, "");
        Activity fake = AppLauncher.startNext(Activity.class);
        assertEquals(View.INVISIBLE, fake.findViewById(R.id.ls_entry).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("has stopped"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("FakePopupCnt", 0));
        // Accepting the fake dialog finishes the screen and goes home without unlocking.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fake.isFinishing());
        assertTrue(isHome(shadowOf(app).getNextStartedActivity()));
        assertFalse(prefs.isLastUnlockPkg(NOTES));

        AppUtils.launchPasswordActivity(app, "", NOTES, "", -1, false, false, true, false, false, "");
        Activity second = AppLauncher.startNext(Activity.class);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A long press on the dialog message dismisses it and shows the entry, which then takes
        // the password.
        dialog.findViewById(android.R.id.message).performLongClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ls_entry).getVisibility());
        type(second, "1234");
        assertUnlocked(second, NOTES);

        // The fingerprint variant shows its entry on a plain tap on the message, and its count
        // becomes 1.
        AppUtils.launchPasswordActivity(app, "", NOTES, "", -1, false, false, false, true, false, "");
        Activity finger = AppLauncher.startNext(Activity.class);
        assertEquals(View.INVISIBLE, finger.findViewById(R.id.ls_entry).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message).performClick();
        assertEquals(View.VISIBLE, finger.findViewById(R.id.ls_entry).getVisibility());
        assertEquals(1, prefs.getFingerPopupCount());
    }

    @Test
    public void screenFilterOverlayAfterUnlockAndFromTheServiceBroadcast() {
        // Level 60 gives alpha 255 × (100 − 60) / 100 = 102 on the black overlay. The overlay
        // parameters here include keep-screen-on and portrait.
        AppUtils.launchPasswordActivity(app, "", NOTES, "", 60, true, true, false, false, false, "");
        Activity lock = AppLauncher.startNext(Activity.class);
        Activity toast = AppLauncher.enterPassword(lock, "1234");
        assertTrue(toast instanceof ToastActivity);
        View overlay = ToastActivity.overlayView;
        assertNotNull(overlay);
        assertEquals(Color.argb(102, 0, 0, 0), ((ColorDrawable) overlay.getBackground()).getColor());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, params.screenOrientation);
        assertTrue(prefs.isLastUnlockPkgForScreenFilter(NOTES));
        // Removing the overlay also clears the static reference the assertions read.
        AppUtils.removeOverlayView(app);
        assertNull(ToastActivity.overlayView);

        // The broadcast path with level 20 gives alpha 255 × 80 / 100 = 204 and no keep-screen-on
        // flag.
        app.sendBroadcast(new Intent("com.meltevel.applock.toast").setPackage(app.getPackageName())
                .putExtra("currentPkgName", NOTES).putExtra("filterLevel", 20));
        ShadowLooper.idleMainLooper();
        assertTrue(AppLauncher.startNext(Activity.class) instanceof ToastActivity);
        params = (WindowManager.LayoutParams) ToastActivity.overlayView.getLayoutParams();
        assertEquals(Color.argb(204, 0, 0, 0), ((ColorDrawable) ToastActivity.overlayView.getBackground()).getColor());
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.removeOverlayView(app);
    }

    @Test
    public void notificationAndHomeScreenAskFirst() {
        // The notification's popup asks for the password first, then opens MainActivity.
        Robolectric.buildActivity(StartMainPopupActivity.class).create();
        Activity lock = AppLauncher.startNext(Activity.class);
        assertTrue(lock instanceof PasswordActivity);
        assertEquals(MainActivity.class.getName(), type(lock, "1234").getComponent().getClassName());

        // With home-screen locking on, the home launcher opens a lock screen for the pending
        // package and sets pendingHomeLaunch.
        prefs.setPendingPackage(app, "com.example.home");
        prefs.setLockHomeScreen(true);
        Robolectric.buildActivity(HomeLauncherActivity.class).create();
        Activity home = AppLauncher.startNext(Activity.class);
        assertEquals("com.example.home", home.getIntent().getStringExtra("package_name"));
        assertTrue(BaseActivity.pendingHomeLaunch);
        // A wrong password starts nothing. The right one starts the home intent for the pending
        // package and clears the flag.
        assertNull(type(home, "0000"));
        Intent next = type(home, "1234");
        assertTrue(isHome(next));
        assertEquals("com.example.home", next.getPackage());
        assertFalse(BaseActivity.pendingHomeLaunch);

        prefs.setLockHomeScreen(false);
        // With locking off, the home package starts directly and nothing else is started.
        Robolectric.buildActivity(HomeLauncherActivity.class).create();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.home", next.getPackage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
