/*
 * Runs AppLockService under Robolectric the way the app starts it, then checks its foreground
 * notice, alarms, protect threads, lock screens, time slots and device-feature guards. The start
 * helper takes the start request that AppUtils.enableLockService queues, checks that it targets
 * the service, and builds the service from it. Later requests reach the running instance as
 * numbered "action" extras through onStartCommand. setUp resets static flags and the SharedMemory
 * singleton, because they outlive a single test, and tearDown destroys the service and joins its
 * threads. The protect thread runs in real time, so tests set the foreground app through usage
 * stats and poll the started-activity queue with sleeps.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.service.DeviceFeaturesStateListener;
import com.meltevel.applock.service.ServiceCheckAndStartListener;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.ConnectivityReceiver;
import com.meltevel.applock.util.PackageReceiver;
import com.meltevel.applock.util.SharedMemory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Calendar;

/** The lock service as AppUtils.enableLockService starts it: start, protect, actions, time slots, device features. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Package that the tests lock, put on top and unlock.
     */
    private static final String NOTES = "com.example.notes";
    private Application app;
    private AppPrefs prefs;
    /**
     * Set by start(); tearDown destroys it, and a test that destroys it itself sets it to null so
     * tearDown skips it.
     */
    private ServiceController<AppLockService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs(app);
        prefs.setDefaults(); // lock on, always lock, password 7777
        // SharedMemory holds a static singleton in its "instance" field. Setting that field to
        // null by reflection makes each test build a fresh one instead of reusing the previous
        // test's state in the same JVM.
        Field instance = SharedMemory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These are statics, so a value left by one test, such as lockActive being true after
        // start(), would carry into the next test. The -1 values differ from the 1 and 2 that the
        // Wi-Fi and mobile-data tests check for.
        AppLockService.lockActive = false;
        AppLockService.timeSlotExpired = false;
        AppLockService.timeSlotBlocked = false;
        AppLockService.wifiDisabled = false;
        AppLockService.wifiStatus = -1;
        AppLockService.mobileDataStatus = -1;
        ConnectivityReceiver.hasAllowedTicket = false;
        ConnectivityReceiver.enableProcessing = false;
        ConnectivityReceiver.disableProcessing = false;
        // The tests supply the foreground app through usage stats (see onTop), so this flag is
        // switched on before each one.
        AppLockApplication.usageStatsEnabled = true;
        // offline: the licence check (whose stand-in always refuses) does not run
        network(ConnectivityManager.TYPE_MOBILE, false);
        // Both network types start down; the licence test turns only Wi-Fi back on to go online.
        network(ConnectivityManager.TYPE_WIFI, false);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            // The "threads" list and protectThread are copied before destroy, so the references
            // can still be joined whatever destroy does to those fields.
            List<Thread> threads = new ArrayList<>(ReflectionHelpers.<List<Thread>>getField(controller.get(), "threads"));
            threads.add(ReflectionHelpers.getField(controller.get(), "protectThread"));
            controller.destroy();
            for (Thread thread : threads) {
                if (thread != null) {
                    // A thread still alive after its 5 s join fails the test. This catches an
                    // onDestroy that leaves a watch thread running.
                    thread.join(5000); // no protect thread of this test runs on into the next
                    assertFalse("a watch thread outlives its service", thread.isAlive());
                }
            }
        }
    }

    private void network(int type, boolean connected) {
        // Registers the network type with the shadow ConnectivityManager. The detailed state and
        // the final isConnected argument are both taken from the connected flag.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    private void put(String key, boolean value) {
        // commit writes synchronously, so the service and AppPrefs see the new value on their next
        // read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /**
     * enableLockService only queues a start request in the shadow application. The request is
     * pulled off the queue and checked to name AppLockService, and the service is created and
     * given startId 1, as the system would.
     */
    private AppLockService start() {
        AppUtils.enableLockService(app, true, false);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildService(AppLockService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private void action(int action) {
        // Delivers the action straight to the live instance with startId 2, bypassing the
        // started-service queue.
        controller.get().onStartCommand(new Intent(app, AppLockService.class).putExtra("action", action), 0, 2);
    }

    /** Hands the running service what the app sent it, as the system would. */
    private void forwardServiceActions() {
        // Drains the whole queue and ignores intents for other components, so a request for
        // another service does not end the loop early.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AppLockService.class.getName().equals(i.getComponent().getClassName())) {
                controller.get().onStartCommand(i, 0, 3);
            }
        }
    }

    private int alarmsFor(Class<?> receiver) {
        int n = 0;
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches each alarm by the class named in its PendingIntent's saved intent. Right
            // after start() this gives 1 for DeviceFeaturesStateListener and 1 for
            // ServiceCheckAndStartListener.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                n++;
            }
        }
        return n;
    }

    private String notificationText() {
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        // String.valueOf turns null text into "null", so a missing text fails assertEquals with a
        // readable message instead of throwing.
        return String.valueOf(shadowOf(n).getContentText());
    }

    private void onTop(String pkg, long msAgo) {
        long now = System.currentTimeMillis();
        // Adds a daily entry whose last-used time is now minus msAgo, with its first timestamp 2.5
        // s back. Entries from earlier calls stay in the shadow, so each call adds to what the
        // service can read.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 2500).setLastTimeStamp(now - msAgo).setLastTimeUsed(now - msAgo).build());
    }

    private Intent awaitLockScreen(String pkg, int ms) throws InterruptedException {
        // Drains every started activity each round and returns the first whose package_name extra
        // matches, discarding the rest. It retries every 50 ms, so ms = 600 gives 12 rounds. A
        // null return is how tests assert that no lock screen opened.
        for (int waited = 0; waited < ms; waited += 50) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (pkg.equals(next.getStringExtra("package_name"))) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Action 16 parks the protect thread, then the foreground changes, then action 17 starts a new one. */
    private void switchTo(String pkg, long msAgo) throws InterruptedException {
        action(16);
        // The 400 ms pause lets the parked thread stop before usage stats change. Clearing started
        // activities then leaves awaitLockScreen only the lock screens launched after the switch.
        Thread.sleep(400);
        onTop(pkg, msAgo);
        shadowOf(app).clearNextStartedActivities();
        action(17);
    }

    @Test
    public void startRunsInTheForegroundAndSchedulesItsChecks() {
        assertEquals("noti_channel_low", shadowOf(start()).getLastForegroundNotification().getChannelId());
        assertEquals(app.getString(R.string.noti_msg_1), notificationText());
        assertTrue(AppLockService.lockActive);
        // One alarm each: start() schedules both the device-feature check and the service check.
        assertEquals(1, alarmsFor(DeviceFeaturesStateListener.class));
        assertEquals(1, alarmsFor(ServiceCheckAndStartListener.class));
    }

    /** Waits up to 3 s for the number of running protect threads to be the given one, and returns the number. */
    private static int protectThreads(int expected) throws InterruptedException {
        // Counts each thread whose stack has a ProtectRunnable frame once, because of the break.
        // It rechecks every 50 ms for up to 3 s. If the count never matches, it returns the last
        // count so the assertion reports the actual number.
        int n = 0;
        for (int waited = 0; waited <= 3000; waited += 50) {
            n = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals(AppLockService.ProtectRunnable.class.getName())) {
                        n++;
                        break;
                    }
                }
            }
            if (n == expected) {
                return n;
            }
            Thread.sleep(50);
        }
        return n;
    }

    @Test
    public void startedTwiceOrStoppedAtOnceItLeavesOneProtectThreadOrNone() throws Exception {
        // Protect threads left over from earlier tests are counted as a baseline instead of
        // assuming zero.
        int before = protectThreads(0);
        start();
        // Two start requests this close together must end with one new protect thread, before + 1.
        action(0); // started again within 300 ms
        // Advancing the paused main looper 400 ms runs the delayed start posted there.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(before + 1, protectThreads(before + 1));
        controller.destroy();
        controller = null;
        assertEquals(before, protectThreads(before));

        // Created with the lock off, and stopped before its protect thread starts
        prefs.setEnable(false);
        // With the lock off, onCreate still goes to the foreground, showing the disabled message
        // with a small icon.
        ServiceController<AppLockService> stopped = Robolectric.buildService(AppLockService.class).create();
        Notification low = shadowOf(stopped.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.noti_msg_lock_service_disabled), String.valueOf(shadowOf(low).getContentText()));
        assertNotNull(low.getSmallIcon());
        // The start command and destroy run on this thread before the looper runs, so the pending
        // delayed start must not leave a thread behind.
        stopped.startCommand(0, 1).destroy();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(before, protectThreads(before));
    }

    @Test
    public void lockedAppOnTopOpensTheLockScreenUntilUnlockedThenAgainAfterHome() throws Exception {
        // These settings come back as extras on the lock screen intent: fake_popup set to true and
        // filterLevel set to 60.
        AppUtils.restoreFakePopupEntry(app, NOTES);
        prefs.setScreenFilterForceToAll(true);
        prefs.setScreenFilterLevel(60);
        onTop(NOTES, 1000);
        start();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the protect thread starts 300 ms later
        // NOTES is on top but has no lock record yet, so no lock screen opens.
        assertNull(awaitLockScreen(NOTES, 600));
        AppUtils.insertLockRecord(app, NOTES, "Notes", false);
        action(1); // what the app list sends after locking an app

        // Allows up to 10 s because the protect thread polls in real time.
        Intent lock = awaitLockScreen(NOTES, 10000);
        assertNotNull(lock);
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fake_popup", false));
        assertEquals(60, lock.getIntExtra("filterLevel", -1));

        prefs.setLastUnlockPkg(NOTES); // what the lock screen records after the right password
        // With NOTES recorded as last unlocked, bringing it back to the front opens nothing.
        switchTo(NOTES, 900);
        assertNull(awaitLockScreen(NOTES, 800));

        switchTo("com.android.systemui", 500); // the home screen / recents in front clears the unlock
        // Gives the protect thread time to see the system UI in front and clear the recorded
        // unlock.
        Thread.sleep(600);
        assertFalse(prefs.isLastUnlockPkg(NOTES));
        switchTo(NOTES, 100);
        assertNotNull(awaitLockScreen(NOTES, 10000));
    }

    @Test
    public void newAppLockedInTheInstallDialogIsProtected() throws Exception {
        onTop(NOTES, 1000);
        start();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Drops earlier launches so the queue holds only the activity that the package broadcast
        // leads to.
        shadowOf(app).clearNextStartedActivities();
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)));
        // Opens the activity started in response to the install; the positive button of its dialog
        // locks the new package.
        AppLauncher.startNext(DialogOpenerActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's requests go to the shadow's queue, not to the running instance, so they are
        // handed over here.
        forwardServiceActions();
        assertNotNull(awaitLockScreen(NOTES, 10000));
    }

    @Test
    public void delayLockDoesNotAskAgainWithinTheDelay() throws Exception {
        // Delay mode instead of always-lock: an unlock counts for the delay, which the comment
        // below gives as 5 minutes.
        put("always_lock", false);
        put("delay_lock", true);
        AppUtils.insertLockRecord(app, NOTES, "Notes", false);
        onTop(NOTES, 1000);
        start();
        prefs.setLastUnlockTime(System.currentTimeMillis() - 60 * 1000L); // unlocked a minute ago, delay 5 min
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(awaitLockScreen(NOTES, 800));
        assertEquals(app.getString(R.string.noti_msg_3), notificationText());

        // Six minutes ago is past the 5-minute delay, so bringing NOTES back must ask again.
        prefs.setLastUnlockTime(System.currentTimeMillis() - 6 * 60 * 1000L);
        switchTo(NOTES, 900);
        assertNotNull(awaitLockScreen(NOTES, 10000));
    }

    @Test
    public void actionsScheduleTheChecksAndSteerTheService() {
        start();
        action(7);
        // Action 7 leaves one ServiceCheckAndStartListener alarm, not a second one beside the one
        // start() made.
        assertEquals(1, alarmsFor(ServiceCheckAndStartListener.class));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm check = null;
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // The check alarm is the one repeating every 10 × 60 × 1000 = 600 000 ms.
            if (a.getIntervalMs() == 10 * 60 * 1000) {
                check = a;
            }
        }
        assertNotNull(check);
        shadowOf(app).clearStartedServices();
        shadowOf(am).fireAlarm(check); // the service is not among the running ones here: it is started again
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals(AppLockService.class.getName(), restart.getComponent().getClassName());
        // Action 35 cancels the device-feature alarm and action 34 schedules it again, so the
        // count goes from 0 to 1.
        action(35);
        assertEquals(0, alarmsFor(DeviceFeaturesStateListener.class));
        action(34);
        assertEquals(1, alarmsFor(DeviceFeaturesStateListener.class));

        // Action 21 sets the run-from-password flag. Action 22 clears it together with the last
        // unlocked package.
        action(21);
        assertTrue(prefs.isRunFromPassword());
        prefs.setLastUnlockPkg(NOTES);
        action(22);
        assertFalse(prefs.isRunFromPassword());
        assertFalse(prefs.isLastUnlockPkg(NOTES));

        // Action 99 makes the service stop itself, which shows up in the stopped-service queue.
        action(99);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AppLockService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void timeSlotSwitchesTheLockOnInsideAndOffOutside() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Picks a slot the current hour is outside of: 22:00–23:00 before noon, 01:00–02:00 from
        // noon on. For example, at 09:00 each of the seven days becomes "Y,22:00,23:00", joined by
        // "#".
        String outside = hour < 12 ? "Y,22:00,23:00" : "Y,01:00,02:00";
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            days.append(i == 0 ? "" : "#").append(outside);
        }
        prefs.setTimeBaseEnabled(true);
        prefs.setTimeBaseSchedule(days.toString());
        start();
        // The time-tick broadcast makes the running service check the schedule against the current
        // time.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertFalse(AppLockService.lockActive);
        assertTrue(AppLockService.timeSlotExpired);
        assertEquals(app.getString(R.string.msg_noti_disabled_by_timebase), notificationText());

        // Each day now runs from 00:00 to 23:59. sendTimebaseUpdate asks for a recheck without
        // waiting for a tick.
        prefs.setTimeBaseSchedule(days.toString().replace(outside, "Y,00:00,23:59"));
        AppUtils.sendTimebaseUpdate(app);
        ShadowLooper.idleMainLooper();
        assertTrue(AppLockService.lockActive);
        assertEquals(app.getString(R.string.msg_noti_enabled_by_timebase), notificationText());
    }

    @Test
    public void switchedOnWifiIsPutBackUntilThePasswordIsRight() {
        put("lock_wifi", true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        start(); // records Wi-Fi as off
        // Wi-Fi was off at start, which is recorded as 2; after the right password it is recorded
        // as 1.
        assertEquals(2, AppLockService.wifiStatus);

        wifi.setWifiEnabled(true);
        // Delivers the device-feature alarm's intent directly.
        app.sendBroadcast(new Intent(app, DeviceFeaturesStateListener.class)); // the alarm fires
        ShadowLooper.idleMainLooper();
        // The service turns Wi-Fi back off and opens an activity asking for the password, with
        // ACTION_WIFI_ENABLE as its action.
        assertFalse(wifi.isWifiEnabled());
        android.app.Activity lock = AppLauncher.startNext(android.app.Activity.class);
        assertEquals(DeviceFeaturesStateListener.ACTION_WIFI_ENABLE, lock.getIntent().getStringExtra("action"));

        AppLauncher.enterPassword(lock, "7777");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, AppLockService.wifiStatus);
    }

    @Test
    public void mobileDataChangeAllowedByThePasswordPassesOnceThenIsAskedAgain() {
        put("lock_mobile_data", true);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDataEnabled(false);
        start();
        shadowOf(tm).setDataEnabled(true);
        app.sendBroadcast(new Intent(app, DeviceFeaturesStateListener.class));
        ShadowLooper.idleMainLooper();
        assertFalse(tm.isDataEnabled());
        AppLauncher.enterPassword(AppLauncher.startNext(android.app.Activity.class), "7777");
        assertTrue(tm.isDataEnabled());
        // The next check after the allowed change records the data as on (1) and does not revert
        // it.
        app.sendBroadcast(new Intent(app, DeviceFeaturesStateListener.class));
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppLockService.mobileDataStatus);

        // Switching data off afterwards is reverted, and the password is asked again, with
        // ACTION_MOBILE_DATA_DISABLE.
        shadowOf(tm).setDataEnabled(false);
        app.sendBroadcast(new Intent(app, DeviceFeaturesStateListener.class));
        ShadowLooper.idleMainLooper();
        assertTrue(tm.isDataEnabled());
        assertEquals(BaseActivity.ACTION_MOBILE_DATA_DISABLE,
                AppLauncher.startNext(android.app.Activity.class).getIntent().getStringExtra("action"));
    }

    @Test
    public void shakingTakesAwayTheFilterPutUpAfterAnUnlockAndReplaced() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer so the service has a sensor to listen to for shakes.
        shadowOf(sensors).addSensor(accelerometer);
        ToastActivity.overlayView = null;
        onTop(NOTES, 0); // not the recents screen of an earlier test, which would take the filter away
        start();
        // Opens the lock screen for NOTES with filter level 60. The right password leads on to
        // ToastActivity, the filter.
        AppUtils.launchPasswordActivity(app, "", NOTES, "", 60, false, false, false, false, false, "");
        assertTrue(AppLauncher.enterPassword(AppLauncher.startNext(android.app.Activity.class), "7777")
                instanceof ToastActivity);
        AppUtils.sendToastBroadcast(app, NOTES, 40, false, false); // the service puts up another filter
        ShadowLooper.idleMainLooper();
        AppLauncher.startNext(ToastActivity.class);
        // Passes the filter's requests to the running service, which then listens for the shake.
        forwardServiceActions();
        assertNotNull(ToastActivity.overlayView);
        // A single reading of 40 on the z axis is enough for the service to remove the overlay.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 40 }).build());
        assertNull(ToastActivity.overlayView);
    }

    @Test
    public void actionThirtyAfterAnUnlockNetworkLocksAgain() throws Exception {
        // Delay mode, with NOTES locked and on top, so a restored lock is visible as a lock
        // screen.
        put("always_lock", false);
        put("delay_lock", true);
        AppUtils.insertLockRecord(app, NOTES, "Notes", false);
        onTop(NOTES, 1000);
        start();
        AppUtils.applyLockModeSix(app); // an unlock network: "Lock disabled by Wi-Fi"
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.msg_noti_disabled_by_wifi), notificationText());
        assertFalse(AppLockService.lockActive);

        AppUtils.applyWifiLock(app); // then a lock network
        Intent thirty = null;
        // applyWifiLock can queue more than one request; only the last is kept and must carry
        // action 30.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            thirty = i;
        }
        assertEquals(30, thirty.getIntExtra("action", 0));
        // Once delivered, action 30 turns the lock back on and clears wifiDisabled.
        controller.get().onStartCommand(thirty, 0, 3);
        assertTrue(AppLockService.lockActive);
        assertFalse(AppLockService.wifiDisabled);
        // Lets the delayed protect-thread start run so NOTES gets its lock screen.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNotNull(awaitLockScreen(NOTES, 10000));
    }

    @Test
    public void refusedLicenceIsRecordedAndTheNextCheckStopsTheService() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        start(); // online: the stand-in refuses on its thread
        // Polls up to 50 × 100 ms = 5 s for the licence result on the check's thread to clear
        // isNotiIcon2NotTwo.
        for (int i = 0; i < 50 && prefs.isNotiIcon2NotTwo(); i++) {
            Thread.sleep(100);
        }
        assertFalse(prefs.isNotiIcon2NotTwo());
        // The next check sees the recorded refusal: it disables the lock, sets the stop-alarm flag
        // and shows msg_err_license as a toast.
        controller.get().checkLicense();
        assertFalse(prefs.isEnabled());
        assertTrue(prefs.isStopAlarm());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_err_license)));
    }
}
