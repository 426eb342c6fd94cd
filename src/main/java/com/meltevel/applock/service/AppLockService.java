/*
 * Runs as a foreground Android service that watches which app is on top and, when that app is in
 * the locked set and locking is active, opens the password screen through AppUtils. A background
 * ProtectRunnable thread polls the foreground package every pollIntervalMs and passes it to
 * checkAppLock. checkAppLock combines the per-package screen-filter, rotation and popup maps with
 * preference flags and chooses a lock prompt, a screen-filter broadcast or overlay removal. The
 * static flags lockActive, timeSlotExpired, wifiDisabled and timeSlotBlocked are shared state,
 * changed by onStartCommand actions, the schedule receivers and updateNotificationState, which
 * also rewrites the foreground notification. onCreate registers receivers and onDestroy
 * unregisters them.
 */
package com.meltevel.applock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.meltevel.applock.AppLockApplication;
import com.meltevel.applock.BaseActivity;
import com.meltevel.applock.MainActivity;
import com.meltevel.applock.R;
import com.meltevel.applock.model.DaySchedule;
import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppLogger;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.Base64Utils;
import com.meltevel.applock.util.BuildFlavor;
import com.meltevel.applock.util.DateTextUtil;
import com.meltevel.applock.util.LicenseCallback;
import com.meltevel.applock.util.LicenseManager;
import com.meltevel.applock.util.LicenseVerifier;
import com.meltevel.applock.util.NetworkChangedListener;
import com.meltevel.applock.util.NetworkStateUtils;
import com.meltevel.applock.util.PackageReceiver;
import com.meltevel.applock.util.SharedMemory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Started-only service: onBind returns null, and all commands arrive as an integer "action" extra
 * in onStartCommand.
 */
public class AppLockService extends Service {

    /**
     * Static so other components can read it. Set by a time-slot entry, by actions 30 and default,
     * and by checkAppLock. Cleared by notification states 2, 4, 6 and 7 and by onDestroy.
     * checkAppLock only prompts while it is true.
     */
    public static boolean lockActive = false;
    /**
     * Set when checkTimeSlot finds the current time outside today's window while locking was on.
     * While true, checkAppLock's always-lock and delay-lock paths do not turn lockActive back on.
     */
    public static boolean timeSlotExpired = false;
    /**
     * Set by notification state 6. Like timeSlotExpired, it stops checkAppLock from turning
     * lockActive back on. Cleared by action 30, the default action and onDestroy.
     */
    public static boolean wifiDisabled = false;

    /**
     * Set when the delay-lock branch suspends locking (state 7). While true, checkTimeSlot will
     * not switch locking on inside a slot, and timeSlotReceiver will not re-enable it either.
     */
    public static boolean timeSlotBlocked = false;
    
    /**
     * While true, checkTimeSlot returns at once, so the schedule cannot override a state set by
     * Wi-Fi. Set by states 5 and 6 and by action 30. Cleared by state 2, timeSlotReceiver and the
     * default action.
     */
    private static boolean wifiLockHold = false;
    /**
     * These four statuses stay -1 until readSystemStates sets them to 1 (on) or 2 (off). Each one
     * is only read when its matching lock preference is enabled.
     */
    public static int wifiStatus = -1;
    public static int mobileDataStatus = -1;
    public static int bluetoothStatus = -1;
    public static int syncStatus = -1;
    
    /**
     * Created while the service is being constructed, so it posts to the main looper.
     * ProtectRunnable uses it to show toasts from its worker thread.
     */
    private Handler mainHandler = new Handler();

    private ScreenOnOffListener screenOnOffListener = null;
    private ShakeSensorListener shakeListener = null;
    private BroadcastReceiver closeDialogsReceiver = null;
    public static boolean screenOffHandled = false;

    private List<String> whitelist = null;

    private NotificationManager notificationManager;
    private HashMap lockedApps;
    private HashMap screenFilterSettings;
    private HashMap fakePopupPackages;
    private HashMap fingerPopupPackages;
    private HashMap rotationLockPackages;

    /**
     * Sleep time between polls in monitorForegroundApp. Action 16 raises it to 9999999 ms (about
     * 2.8 hours) so the loop barely runs. Action 17 puts it back to 200 ms.
     */
    private int pollIntervalMs = 1000 / 5; // 200 milliseconds
    /**
     * When true, ProtectRunnable shows neither its start toast nor its error toast. Set by actions
     * 99, 6, 16 and 17, and by the default action only for request 32.
     */
    private boolean suspended = false;
    private AppPrefs settings;
    /**
     * Recomputed for each lock request by comparing the package with flaggedPackage, then passed
     * to the password activity.
     */
    private boolean matchesFlaggedPackage = false;
    /**
     * Set in onCreate from AppUtils' device check. It enables the control-panel package branch of
     * checkAppLock's final lock gate.
     */
    private boolean samsungControlPanelFlag = false;
    /**
     * The last state updateNotificationState applied. Starting at -1 means the first call is never
     * dropped as a repeat.
     */
    private int currentState = -1;

    /**
     * Counts consecutive polls that find a whitelisted package on top, and resets to 1 when any
     * other package is seen. While a package add is pending, the unlock state is cleared only when
     * the count is above 2. Trace: polls one and two see 1 and 2, and poll three sees 3 and clears
     * it.
     */
    private int appSwitchCount = 1;
    /**
     * volatile because monitorForegroundApp compares this field with the current thread on every
     * pass. Assigning a new thread makes the old loop exit even if its interrupt is missed.
     */
    private volatile Thread protectThread;

    /**
     * restartProtectThread adds each thread it starts to this list; onDestroy clears it.
     */
    private ArrayList<Thread> threads = new ArrayList<Thread>();
    private ActivityManager activityManager;
    private AlarmManager alarmManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Object[] lockArgs = new Object[2];
    private Object[] singleArgs = new Object[1];
    /**
     * Copied from preferences in onCreate and exposed statically.
     */
    public static boolean lockHomeScreenWhenBoot = false;

    /**
     * Filled in onCreate from an encoded constant. A lock request for exactly this package passes
     * matchesFlaggedPackage as true.
     */
    String flaggedPackage = "";

    /**
     * Runs delayed restarts, delayed broadcasts and the license callbacks. onDestroy removes all
     * its pending work, so a queued thread restart cannot fire after the service is gone.
     */
    private Handler uiHandler = new Handler();
    private boolean debugFlag = false;

    /**
     * One DaySchedule per weekday, indexed by the day number minus one. A null slot makes
     * checkTimeSlot do nothing for that day.
     */
    private DaySchedule[] timeSlots = new DaySchedule[7];
    /**
     * The package seen on the previous poll. Used when usage stats report no recent package.
     */
    private String lastForegroundPackage = "";

    /**
     * A locale change drops DateTextUtil's cached day and month name arrays, so the old-language
     * arrays are not kept.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                DateTextUtil.dayNames = null;
                DateTextUtil.monthNames = null;
            }
        }

    };

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at runtime, so
     * the schedule is rechecked every minute while the service lives.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                checkTimeSlot();
            }

        }
    };

    /**
     * Registered only on API 26 and above, where manifest receivers no longer get these implicit
     * package broadcasts. It forwards the action, package name and replacing flag to
     * PackageReceiver as an explicit broadcast.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Uri packageName = intent.getData();
            // A package URI such as "package:com.example.app" has the scheme-specific part
            // "com.example.app".
            String packageNameString = packageName.getSchemeSpecificPart();
            String action = intent.getAction();
            Intent i = new Intent();
            i.putExtra("action_origin", action);
            i.putExtra("package_name", packageNameString);
            i.putExtra(Intent.EXTRA_REPLACING, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));

            i.setComponent(new ComponentName(context, PackageReceiver.class));
            context.sendBroadcast(i);

        }
    };
    /**
     * Same forwarding as packageReceiver, but for network changes to NetworkChangedListener,
     * carrying only the original action.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Intent i = new Intent();
            i.putExtra("action_origin", action);

            i.setComponent(new ComponentName(context, NetworkChangedListener.class));
            context.sendBroadcast(i);
        }
    };

    /**
     * Handles a schedule update by releasing the Wi-Fi hold, so checkTimeSlot can act again, and
     * then reloading and rechecking the slots.
     */
    private BroadcastReceiver timeSlotReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            wifiLockHold = false;
            // With the schedule turned off, the expiry no longer applies. Locking comes back on
            // unless the delay window has blocked it or the service is disabled in preferences.
            if (!settings.isTimeBaseEnabled()) {
                timeSlotExpired = false;
                if(!lockActive && !timeSlotBlocked && settings.isEnabled()){
                    lockActive = true;
                    updateNotificationState(1);
                }
            }
            loadTimeSlots();
            checkTimeSlot();
        }

    };

    /**
     * Lets other components set the notification state by sending a "msgType" code.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            int msgCode = b.getInt("msgType");

            updateNotificationState(msgCode);
        }

    };

    /**
     * Each receiver is unregistered in its own try block, because unregistering one that was never
     * registered throws IllegalArgumentException and would otherwise skip the rest.
     */
    private void unregisterReceivers() {
        try {
            if (localeReceiver != null) {
                unregisterReceiver(localeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (timeSlotReceiver != null) {
                unregisterReceiver(timeSlotReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two receivers are only registered on API 26 and above, so they are only
        // unregistered there too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageReceiver != null) {
                try {
                    unregisterReceiver(packageReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connectivityReceiver != null) {
                try {
                    unregisterReceiver(connectivityReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the current SDK level, as a string, when preferences report it has changed.
     */
    private void syncSdkVersion() {
        String sdkVersion = "" + android.os.Build.VERSION.SDK_INT;
        if (settings.isAndroidVersionChanged(sdkVersion)) {
            settings.setAndroidVersion(sdkVersion);
        }
    }
    
    /**
     * Builds one of two channel ids by importance. The high one adds a white light. A null sound
     * keeps both silent, and private lockscreen visibility hides their content on a secure
     * lockscreen. In this file only createNotificationChannel calls it, with false.
     */
    @SuppressLint("WrongConstant")
    private NotificationChannel buildChannel(String name, boolean isHi) {

        String id="";
        int imp;
        if (isHi) {
            id = "noti_channel_high";
            imp = NotificationManager.IMPORTANCE_HIGH;
        }
        else {
            id = "noti_channel_low";
            imp = NotificationManager.IMPORTANCE_LOW;
        }

        NotificationChannel nc = new NotificationChannel(id, name, imp);

        nc.setDescription(name + " Channel");

        if (isHi) {
            nc.enableLights(true);
            nc.setLightColor(Color.WHITE);
        }

        nc.setSound(null, null);

        nc.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        return nc;

    }

    /**
     * Synchronized because the protect thread (through checkAppLock), the receivers and
     * onStartCommand all call it. States: 1 lock on, 2 disabled, 3/4 on/off by schedule, 5/6
     * on/off by Wi-Fi, 7 delay-unlocked, 8 forced refresh, 9 remove notification, 10 remove and
     * repost, 11 on with the AP disconnected.
     */
    private synchronized void updateNotificationState(int status) {

        // A repeated state is ignored, except 8, which forces a refresh. For example, checkAppLock
        // requesting 7 on every poll during a delay window rebuilds the notification only once.
        if ((status == currentState) && (status != 8)) {
            return;
        }
        // State 1 does not replace the more specific "enabled" states 3, 5 and 11, so their
        // messages stay visible.
        if (status == 1 && (currentState == 5 || currentState == 3 || currentState == 11)) {
            return;
        }
        String notiMsg = "";
        int notificationIcon = settings.getLockNotiIcon();

        // Recorded before the switch, so state 9 is remembered even though it returns early.
        this.currentState = status;
        PendingIntent contentIntent = null;

        switch (status) {
        case 1:
            notiMsg = (String) getText(R.string.noti_msg_1);
            break;
        case 2:
            lockActive = false;
            wifiLockHold = false;
            notiMsg = (String) getText(R.string.noti_msg_lock_service_disabled);
            notificationIcon = settings.getGrayLockNotiIcon();
            break;
        case 3:
            lockActive = true;
            notiMsg = (String) getText(R.string.msg_noti_enabled_by_timebase);
            break;

        case 4:
            lockActive = false;
            notiMsg = (String) getText(R.string.msg_noti_disabled_by_timebase);

            notificationIcon = settings.getGrayLockNotiIcon();
            break;
        case 5:
            lockActive = true;
            wifiLockHold = true;
            notiMsg = (String) getText(R.string.msg_noti_enabled_by_wifi);
            break;
        case 6:
            lockActive = false;
            timeSlotExpired = false;
            wifiDisabled = true;
            wifiLockHold = true;
            notiMsg = (String) getText(R.string.msg_noti_disabled_by_wifi);

            notificationIcon = settings.getGrayLockNotiIcon();

            break;
        case 7:
            lockActive = false;
            notiMsg = (String) getText(R.string.noti_msg_3);
            notificationIcon = settings.getUnlockNotiIcon();

            // Tapping the state-7 notification starts this service with action 4, which resets the
            // lock state and returns to state 1.
            Intent intent = new Intent(this, AppLockService.class);
            intent.putExtra("action", 4);
            contentIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            break;
        case 8:
            if (lockActive) {
                notiMsg = (String) getText(R.string.noti_msg_1);
            } else {
                notiMsg = (String) getText(R.string.noti_msg_lock_service_disabled);
                notificationIcon = settings.getGrayLockNotiIcon();
            }

            break;
        // State 10 sets its text and then shares 9's removal; 9 then returns, while 10 goes on to
        // post the new notification.
        case 10:
            notiMsg = (String) getText(R.string.noti_msg_1);
            // falls through
        case 9:
            stopForegroundNotification();
            if (status == 9) {
                return;
            }
            break;

        case 11:
            lockActive = true;
            notiMsg = (String) getText(R.string.noti_msg_1);
            notiMsg += "(AP " + getText(R.string.msg_disconnected) + ")";

            break;
        default:
            break;
        }

        // With the icon hidden, no notification is posted. Only the schedule and Wi-Fi transitions
        // (3 to 6) are announced, as a long toast.
        if (settings.isHideNotiIcon()) {
            if (status == 3 || status == 4 || status == 5 || status == 6) {
                Toast.makeText(getApplicationContext(), notiMsg, Toast.LENGTH_LONG).show();
            }
            return;
        } else {
            // Any current foreground notification is removed before the new one is started with
            // the chosen icon and text.
            stopForegroundNotification();
        }

        AppUtils.startForegroundNotification(this, this, contentIntent, notificationIcon, notiMsg);
    }

    /**
     * A null whitelist counts as empty.
     */
    private boolean isInWhitelist(String pkgName) {
        if (whitelist != null) {
            if (whitelist.contains(pkgName)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when it launches the password activity. It works in stages: gather
     * screen-adjustment settings, decide the lock by always-lock or delay-lock rules, apply the
     * password-flow and system-screen overrides, pass the final gate, then launch or fall back.
     */
    private boolean checkAppLock(String pkgName, String className, boolean excludedApp) {

        boolean fakePopup = false;
        if (fakePopupPackages != null && fakePopupPackages.containsKey(pkgName)) {
            fakePopup = true;
        }
        boolean fingerPopup = false;
        if (fingerPopupPackages != null && fingerPopupPackages.containsKey(pkgName)) {
            fingerPopup = true;
        }

        boolean adjustScreen = false;

        int levelToLoad = 100;

        boolean screenKeepOn = false;
        boolean screenRotationFlag = false;

        // The screen manager is skipped while the password flow is running and for this app's own
        // package.
        if (settings.isEnableScreenManager() && !settings.isRunFromPassword() && !pkgName.contains(getPackageName())) {
            boolean forceApply = false;

            // Per-package values are strings in a nested map; "1" enables the force and
            // keep-screen-on flags. The package last unlocked for the screen filter is skipped.
            if (screenFilterSettings != null && screenFilterSettings.containsKey(pkgName)
                    && !settings.isLastUnlockPkgForScreenFilter(pkgName)) {
                adjustScreen = true;
                String filterLevel = (String) ((HashMap) screenFilterSettings.get(pkgName)).get("filter_level");
                String forceFlag = (String) ((HashMap) screenFilterSettings.get(pkgName)).get("enable_force_flag");
                String blockScreenOff = (String) ((HashMap) screenFilterSettings.get(pkgName)).get("enable_block_screen_off");

                levelToLoad = Integer.parseInt(filterLevel);
                forceApply = "1".equals(forceFlag);
                screenKeepOn = "1".equals(blockScreenOff);
            }
            // The global "force to all" setting applies unless the package's own force flag is
            // set, and never to whitelisted packages. "Force to some" only swaps in the global
            // values and leaves adjustScreen alone, so it matters only for packages that already
            // have their own entry.
            if (!forceApply && settings.isScreenFilterForceToAll() && !settings.isLastUnlockPkgForScreenFilter(pkgName)
                    && !isInWhitelist(pkgName)) {
                adjustScreen = true;
                levelToLoad = settings.getScreenFilterLevel();
                screenKeepOn = settings.isKeepScreenOn();
                screenRotationFlag = settings.isBlockScreenRotation();

            } else if (!forceApply && settings.isScreenFilterForceToSome() && !settings.isLastUnlockPkgForScreenFilter(pkgName)) {
                levelToLoad = settings.getScreenFilterLevel();
                screenKeepOn = settings.isKeepScreenOn();
                screenRotationFlag = settings.isBlockScreenRotation();

            }

            // A rotation-lock package turns adjustment on with rotation blocked, even if it has no
            // filter entry.
            if (rotationLockPackages != null && rotationLockPackages.containsKey(pkgName) && !settings.isLastUnlockPkgForScreenFilter(pkgName)) {
                adjustScreen = true;
                screenRotationFlag = true;
            }

        }

        boolean lockRequests = false;
        // Always-lock mode: every visit to a package other than the last one unlocked requests a
        // lock. lockActive is restored unless schedule expiry, Wi-Fi or a disabled setting
        // prevents it.
        if (settings.isAlwaysLock()) {
            if (settings.isLastUnlockPkg(pkgName)) {
                lockRequests = false;
            } else {
                timeSlotBlocked = false;
                if (!timeSlotExpired && !wifiDisabled && settings.isEnabled()) {
                    lockActive = true;
                }
                lockRequests = true;
            }
        } else {
            // While the delay window is still running, a visit to a locked app resets the last
            // unlock time, which extends the window.
            if (lockedApps.containsKey(pkgName) && !settings.isDelayLockExpired(System.currentTimeMillis())) {
                settings.setLastUnlockTime(System.currentTimeMillis());
            }
            // Locking resumes only once delay lock is on and its window has passed. Otherwise,
            // including when delay lock is off, the else branch suspends locking and shows state
            // 7.
            if (settings.isDelayLock() && settings.isDelayLockExpired(System.currentTimeMillis())) {
                if (!timeSlotExpired && !wifiDisabled && settings.isEnabled()) {
                    lockActive = true;
                    timeSlotBlocked = false;
                    updateNotificationState(1);
                    lockRequests = true;
                } else {
                    lockRequests = false;
                }
            } else {
                lockActive = false;
                timeSlotBlocked = true;
                updateNotificationState(7);
                lockRequests = false;
            }
        }

        // During the password flow, an excluded app is recorded as last unlocked so later checks
        // pass it through.
        if (settings.isRunFromPassword() && excludedApp) {
            settings.setLastUnlockPkg(pkgName);
        }

        // No new prompt is raised while the password flow is active.
        if (settings.isRunFromPassword()) {
            lockRequests = false;
        }

        String lockType = "";

        // System screens are matched by class name, and a later match wins (uninstall over install
        // over USB). monitorForegroundApp only supplies a class name below API 21; on newer APIs
        // it is empty and these never match.
        boolean usbLock = false;
        if ((className.contains("UsbStorageActivity") && settings.isLockUsb())
                || (className.contains("UsbSettings") && settings.isLockUsb())) {
            lockType = BaseActivity.ACTION_USB;
            usbLock = true;
        }

        boolean installLock = false;
        if (className.contains("PackageInstallerActivity") && settings.isLockInstall()) {
            lockType = BaseActivity.ACTION_INSTALL;
            installLock = true;
        }

        boolean uninstallLock = false;

        if (className.contains("UninstallerActivity") && settings.isLockUninstall()) {
            lockType = BaseActivity.ACTION_UNINSTALL;
            uninstallLock = true;
        }
        // Final gate: a lock happens only while lockActive is true and the package is locked, is
        // one of the system screens, or is the control-panel package with that lock enabled.
        if (!(lockActive
                && (lockedApps.containsKey(pkgName) || usbLock || installLock || uninstallLock
                        || (samsungControlPanelFlag && pkgName.contains("com.sec.android.app.controlpanel") && settings.isLockControlPanel())))) {
            lockRequests = false;
        }

        if (lockRequests) {
            // Each launched prompt adds one to the pass count. At 20 or more, the license is
            // checked and the count reset, so 20 becomes 0 and then 1 after this prompt.
            int passCount = settings.getLicensePassCount();
            if (passCount >= 20) {
                checkLicense();

                settings.setLicensePassCount(0);
            }

            new PatternChecker(getContentResolver(), getApplicationContext());
            if (flaggedPackage.equals(pkgName)) {
                matchesFlaggedPackage = true;
            } else {
                matchesFlaggedPackage = false;
            }
            // Without screen adjustment, the level is sent as -1 with the keep-on and rotation
            // flags false.
            if (adjustScreen) {

                AppUtils.launchPasswordActivity(this, "", pkgName, lockType, levelToLoad, screenKeepOn,
                        screenRotationFlag, fakePopup, fingerPopup, matchesFlaggedPackage, "");
            } else {
                AppUtils.launchPasswordActivity(this, "", pkgName, lockType, -1, false, false, fakePopup, fingerPopup, matchesFlaggedPackage,
                        "");
            }
            settings.setLicensePassCount(settings.getLicensePassCount() + 1);
            return true;
        }

        // When no prompt is raised, the filter settings are broadcast. Otherwise the overlay is
        // removed, except for the last unlocked package, the filter-unlocked package, whitelisted
        // packages and this app.
        if (adjustScreen) {
            AppUtils.sendToastBroadcast(this, pkgName, levelToLoad, screenKeepOn, screenRotationFlag);
        } else {
            if (settings.isLastUnlockPkg(pkgName) || settings.isLastUnlockPkgForScreenFilter(pkgName) || isInWhitelist(pkgName)
                    || getPackageName().equals(pkgName)) {
            } else {
                AppUtils.removeOverlayView(this);
            }
        }

        return false;
    }

   /**
    * Currently does exactly what removeOverlayIfLauncherOnTop does.
    */
   private void refreshOverlay() {
       removeOverlayIfLauncherOnTop();
   }

    private void removeOverlayIfLauncherOnTop() {
        if (AppUtils.isLauncherOnTop(this)) {
            AppUtils.removeOverlayView(this);
        }
    }

    /**
     * Builds today's window from "HH:mm" strings. Only the hour and minute are set, so both bounds
     * keep the current seconds and milliseconds. Example: "09:00" to "17:30" counts as inside from
     * 09:00 to 17:30 today.
     */
    private void checkTimeSlot() {
        if (!settings.isTimeBaseEnabled() || wifiLockHold) {
            return;
        }
        // The day index is used 1-based here; index 1 maps to timeSlots[0].
        int day = DateTextUtil.getDayOfWeek();
        DaySchedule ds = timeSlots[day - 1];

        if (ds == null) {
            return;
        }
        long millis = System.currentTimeMillis();

        Calendar cStart = Calendar.getInstance();
        cStart.set(Calendar.HOUR_OF_DAY, DateTextUtil.parseIntOrNegative(ds.getStartTime().split(":")[0]));
        cStart.set(Calendar.MINUTE, DateTextUtil.parseIntOrNegative(ds.getStartTime().split(":")[1]));

        long startMillis = cStart.getTimeInMillis();

        Calendar cEnd = Calendar.getInstance();
        cEnd.set(Calendar.HOUR_OF_DAY, DateTextUtil.parseIntOrNegative(ds.getEndTime().split(":")[0]));
        cEnd.set(Calendar.MINUTE, DateTextUtil.parseIntOrNegative(ds.getEndTime().split(":")[1]));

        long endMillis = cEnd.getTimeInMillis();

        if (startMillis <= millis && millis <= endMillis) {
            // turn on

            if (!lockActive && !timeSlotBlocked) {
                timeSlotExpired = false;
                if (settings.isEnabled()) {
                    lockActive = true;
                }
                AppUtils.startAppLockServiceAction36(this);
                updateNotificationState(3);

            }
        } else { // turn off

            // Turns off only once, on the on-to-off transition. The expiry flag stops checkAppLock
            // from turning locking back on.
            if (lockActive) {
                lockActive = false;
                timeSlotExpired = true;
                updateNotificationState(4);
            }
        }
        // The on/off broadcast goes out on every check, even when nothing changed.
        AppUtils.sendOnOffUpdateBroadcast(this);

    }

    /**
     * Notification channels exist only from API 26, hence the version guard.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(buildChannel("PerfectAppLock", false));
        }
    }

    private void stopForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private void removeOverlay() {
        AppUtils.removeOverlayView(this);
    }

    /**
     * The schedule and notification receivers listen for this app's own actions, so they go
     * through AppUtils.registerOwnReceiver. The system actions use plain registration.
     */
    private void registerReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(localeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter timeTickFilter = new IntentFilter();
            timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(timeTickReceiver, timeTickFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter timeSlotFilter = new IntentFilter("com.meltevel.applock.timebase.UPDATE");
            AppUtils.registerOwnReceiver(this, timeSlotReceiver, timeSlotFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter notiFilter = new IntentFilter("com.meltevel.applock.update.notification");
            AppUtils.registerOwnReceiver(this, notificationReceiver, notiFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                IntentFilter pfilter = new IntentFilter();
                pfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                pfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                pfilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
                pfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                pfilter.addDataScheme("package");

                registerReceiver(packageReceiver, pfilter);

            } catch (Exception e) {

            }
            try {
                IntentFilter connFilter = new IntentFilter();
                connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                connFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                registerReceiver(connectivityReceiver, connFilter);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Caches 1 (on) or 2 (off) only for features whose lock is enabled; the others keep their
     * previous value. Bluetooth stays unchanged on devices without an adapter.
     */
    private void readSystemStates() {

        try {
            if (settings.isLockWifi()) {
                wifiStatus = NetworkStateUtils.isWifiOn(getApplicationContext()) ? 1 : 2;
            }

        } catch (Exception e) {
        }

        if (settings.isLockMobileData()) {
            mobileDataStatus = NetworkStateUtils.isMobileDataOn(this) ? 1 : 2;
        }

        if (settings.isLockBluetooth()) {
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                bluetoothStatus = BluetoothAdapter.getDefaultAdapter().isEnabled() ? 1 : 2;
            }
        }

        if (settings.isLockSyncData()) {
            syncStatus = (ContentResolver.getMasterSyncAutomatically() == false) ? 2 : 1;
        }
    }

    /**
     * The schedule is days separated by "#", each written as "flag,start,end". Example:
     * "Y,09:00,17:00#N,08:00,12:00" gives day 0 enabled 09:00 to 17:00 and day 1 disabled 08:00 to
     * 12:00. An empty schedule leaves the existing slots untouched.
     */
    private void loadTimeSlots() {

        if ("".equals(settings.getTimeBaseSchedule())) {
            return;
        }

        String[] times = settings.getTimeBaseSchedule().split("#");

        for (int i = 0; i < times.length; i++) {
            DaySchedule ds = new DaySchedule();
            ds.setDayIndex(i);

            String[] st = times[i].split(",");

            ds.setEnabled("Y".equals(st[0]));
            ds.setStartTime(st[1]);
            ds.setEndTime(st[2]);

            timeSlots[i] = ds;
        }
    }

    /**
     * Used by onCreate on API 26 and above when the service is enabled; showSimpleNotification is
     * used when it is not.
     */
    private void showStartNotification() {
        AppUtils.startForegroundNotification(this, this, null, settings.getLockNotiIcon(), getString(R.string.noti_msg_1));
    }

    private void showSimpleNotification() {
        AppUtils.startLowPriorityForeground(this, this);
    }

    /**
     * Reloads every package map and clears the password flow flag before replacing the thread, so
     * the new loop starts from fresh settings.
     */
    private void restartProtectThread() {

        loadLockedApps();
        loadScreenFilterSettings();

        loadRotationLockPackages();
        loadFakePopupPackages();
        loadFingerPopupPackages();
        settings.setRunFromPassword(false);

        syncSdkVersion();

        if (protectThread != null && protectThread.isAlive()) {
            // notifyAll must hold the object's monitor, hence the synchronized block. The
            // interrupt wakes the old thread from its sleep so it exits.
            synchronized (protectThread) {
                try {
                    protectThread.notifyAll();
                } catch (Exception e) {
                }
                try {
                    protectThread.interrupt();
                } catch (Exception e) {
                }

            }

        }
        // The replacement starts 300 ms later. Setting protectThread to the new thread also makes
        // any old loop still running fail its identity check and stop.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (protectThread != null) {
                    protectThread.interrupt();
                }
                protectThread = new Thread(new ProtectRunnable());
                threads.add(protectThread);
                protectThread.start();
            }
        }, 300);

        AppUtils.sendOnOffUpdateBroadcast(this);
        AppUtils.sendOnOffSettingBroadcast(this);

    }

    /**
     * Skipped when already registered or offline. Verification runs on its own thread and depends
     * on the store flavor. One flavor first marks the store package as last unlocked, so
     * checkAppLock's always-lock path lets its screen through.
     */
    public void checkLicense() {

        if (AppConstants.isRegistered || !AppUtils.isNetworkConnected(getApplicationContext())) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                if ("PAYPAL".equals(BuildFlavor.store)) {
                    LicenseVerifier.checkLicense(getApplicationContext(), uiHandler);
                } else if ("GOOGLE".equals(BuildFlavor.store) && settings.isTempLong2Expired()) {
                    settings.setLastUnlockPkg("com.android.vending");

                    LicenseManager licManager = new LicenseManager();
                    licManager.startLicenseCheck(getContentResolver(), getApplicationContext(), "com.meltevel.applock", new LicenseCallback(
                            getApplicationContext(), uiHandler));
                }
            }
        }).start();

        // This check does not wait for the background verification; when it fails, the service is
        // disabled and stopped at once.
        if (!settings.isNotiIcon2NotTwo()) {
            // also called from the protect thread, which has no Looper for a plain Toast
            AppUtils.showResToastShort(getApplicationContext(), R.string.msg_err_license, false);
            settings.setEnable(false);
            AppUtils.stopLockServiceWithToast(getApplicationContext());
        }

    }

    /**
     * Uses an inexact repeating RTC alarm, which does not wake the device. Because the intent and
     * request code are the same each time, scheduling again replaces the earlier alarm.
     */
    public void scheduleDeviceFeatureCheck(long startAfter, long checkPeriod) {
        try {
            Intent intent = new Intent(this, DeviceFeaturesStateListener.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + startAfter, checkPeriod, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to AppUtils.resetLockState; action 4 and notifyIfEnabled reach it.
     */
    public void sendStatusBroadcast() {
        AppUtils.resetLockState(this);
    }

    public void scheduleServiceCheck(long startAfter, long checkPeriod) {
        try {
            Intent intent = new Intent(this, ServiceCheckAndStartListener.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + startAfter, checkPeriod, sender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the lock state only when the screen-off option is enabled.
     */
    public void notifyIfEnabled() {
        if (settings.isUseScreenOff()) {
            sendStatusBroadcast();
        }
    }

    /**
     * Loops until it is interrupted or replaced. The foreground package source depends on the API
     * level: the top task's activity (with its class name) below 21, the first running process on
     * 21, and usage stats above 21.
     */
    public void monitorForegroundApp() {

        int count = 0;

        while (true) {

            // Thread.interrupted also clears the flag. The identity check ends this loop as soon
            // as another thread takes over protectThread.
            if (Thread.interrupted() || protectThread != Thread.currentThread()) {
                break;
            }

            String pkgName;
            String classname;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                pkgName = componentInfo.getPackageName();
                classname = componentInfo.getClassName();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                pkgName = runningAppProcesses.get(0).processName;
                classname = "";

            } else {

                // Without usage access, the package is empty and this poll checks nothing.
                if (!AppLockApplication.usageStatsEnabled) {
                    classname = "";
                    pkgName = "";
                } else {
                    pkgName = AppUtils.getRecentUsagePackage(getApplicationContext());
                    // no recent usage event: keep the last known foreground package
                    if (DateTextUtil.isEmpty(pkgName) && AppUtils.hasUsageStatsPermission(this)) {
                        pkgName = lastForegroundPackage;
                    }
                    classname = "";
                }

            }

            // Only packages in the SharedMemory locked list reach checkAppLock, so other apps skip
            // its prompt, filter and overlay logic entirely.
            if (!DateTextUtil.isEmpty(pkgName)
                    && SharedMemory.getInstance(this).getLockedApps().contains(pkgName)) {
                checkAppLock(pkgName, classname, settings.isExcludedApp(pkgName, ""));
            }

            // a whitelisted app on top clears the unlock state
            if (whitelist.contains(pkgName)) {
                // While a package add is pending on API 19 and above, clearing waits until the
                // third consecutive whitelisted poll.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && PackageReceiver.packageAddPending == true) {

                    if(appSwitchCount > 2){
                        settings.setLastUnlockPkg("");
                        settings.setLastUnlockPkgForScreenFilter("");
                        settings.setRunFromPassword(false);

                        AppUtils.removeOverlayView(this);

                        settings.setRunFromPassword(false);
                    }
                } else {
                    settings.setLastUnlockPkg("");
                    settings.setLastUnlockPkgForScreenFilter("");
                    settings.setRunFromPassword(false);

                    AppUtils.removeOverlayView(this);
                    settings.setRunFromPassword(false);
                }
                appSwitchCount++;
            }else{
                appSwitchCount=1;
            }

            // An interrupt during the sleep, from a restart, action 17 or onDestroy, throws and
            // ends the loop.
            try {

                Thread.sleep(pollIntervalMs);
                if (count == 999999999 - 1) {
                    // overflow
                    count = 0;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                break;
            }

            count++;
            // Remembered so a later poll with no usage event can reuse it.
            lastForegroundPackage = pkgName;

        }
    }

    /**
     * CLOSE_SYSTEM_DIALOGS is sent when the user leaves via home or recents. MainActivity is
     * finished at once; one second later the password flow and last unlock package are cleared, so
     * the next visit to a locked app prompts again.
     */
    public void registerCloseDialogReceiver() {
        closeDialogsReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                uiHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        settings.setRunFromPassword(false);
                        settings.setLastUnlockPkg("");
                    }
                }, 1000);
                MainActivity.finishActivity();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogsReceiver, filter);
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, which is why this
     * is not declared statically.
     */
    public void registerScreenReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOnOffListener, filter);

    }

    /**
     * Does nothing on devices without an accelerometer. Action 12 registers the listener and
     * action 13 removes it.
     */
    public void registerSensorListener() {
        if (accelerometer != null) {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void loadFakePopupPackages() {
        fakePopupPackages = AppUtils.getFakePopupPackages(getApplicationContext());
    }

    public void loadFingerPopupPackages() {
        fingerPopupPackages = AppUtils.getFingerPopupPackages(getApplicationContext());

    }

    /**
     * Refreshes SharedMemory as well, so monitorForegroundApp's pre-filter and checkAppLock's map
     * use the same locked set.
     */
    public void loadLockedApps() {
        lockedApps = AppUtils.getLockedPackages(getApplicationContext());
        SharedMemory.getInstance(getApplicationContext()).refresh();
    }

    public void loadRotationLockPackages() {

        rotationLockPackages = AppUtils.getRotationLockPackages(getApplicationContext());
    }

    public void loadScreenFilterSettings() {
        screenFilterSettings = AppUtils.getScreenFilterSettings(getApplicationContext());
    }

    /**
     * Builds the same intent and request code used when scheduling, so the PendingIntent matches
     * and the alarm is removed.
     */
    public void cancelServiceCheck() {
        try {
            Intent intent = new Intent(this, ServiceCheckAndStartListener.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches the PendingIntent built in scheduleDeviceFeatureCheck the same way.
     */
    public void cancelDeviceFeatureCheck() {
        try {
            Intent intent = new Intent(this, DeviceFeaturesStateListener.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(sender);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Re-announces the on/off state after a configuration change such as rotation or locale.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        AppUtils.sendOnOffUpdateBroadcast(this);
    }

    /**
     * Preferences are created first because nearly every later step reads them. The channel is
     * created before the first foreground notification, which is posted right away on API 26 and
     * above.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        int screenState = ScreenOnOffListener.screenState;

        AppLogger.log("pthread.log", "Screen State:" + screenState + ", Service Created", true, true);

        settings = new AppPrefs(this);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        screenOnOffListener = new ScreenOnOffListener();
        shakeListener = new ShakeSensorListener(this);

        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        samsungControlPanelFlag = AppUtils.isSamsungDevice();

        lockHomeScreenWhenBoot = settings.isLockHomeScreenWhenBoot();

        // The whitelist comes from SharedMemory's recent-apps list; monitorForegroundApp and
        // checkAppLock test packages against it.
        whitelist = SharedMemory.getInstance(getApplicationContext()).getRecentApps();
        createNotificationChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (settings.isEnabled()) {
                showStartNotification();
            } else {
                showSimpleNotification();
            }
        }

        Base64Utils.decodeString("LCBSZWNlbnRzUGFuZWw=");
        // Compared against each locked package in checkAppLock.
        flaggedPackage = Base64Utils.decodeString("Y29tLnNlYy5hbmRyb2lkLmdhbGxlcnkzZA==");
        registerScreenReceiver();

        registerCloseDialogReceiver();

        registerReceivers();

    }

    /**
     * Interrupting and nulling protectThread ends the loop, and clearing uiHandler drops any
     * queued restart. The static flags are reset so other components see the service as off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForegroundNotification();
        if (protectThread != null) {
            protectThread.interrupt();
            protectThread = null;
        }
        threads.clear();
        uiHandler.removeCallbacksAndMessages(null);
        // Not wrapped in a try block, unlike the other unregistrations; onCreate registers this
        // listener unconditionally.
        unregisterReceiver(screenOnOffListener);

        unregisterReceivers();
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        try {
            if (closeDialogsReceiver != null) {
                unregisterReceiver(closeDialogsReceiver);
            }
        } catch (Exception e) {
        }

        // The service-check alarm is cancelled only when the stop-alarm preference is set; the
        // device-feature alarm is always cancelled.
        if (settings.isStopAlarm()) {
            cancelServiceCheck();
        }
        cancelDeviceFeatureCheck();

        AppUtils.removeOverlayView(this);

        removeOverlay();
        lockActive = false;
        timeSlotExpired = false;
        wifiDisabled = false;

        AppUtils.sendOnOffUpdateBroadcast(this);
        AppUtils.sendOnOffSettingBroadcast(this);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which is just accepted.
     * Missing extras give action 0, which runs the default full start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent == null) {
            return START_STICKY;
        }
        Bundle b = intent.getExtras();
        if (b == null) {
            b = new Bundle();

        }

        int requested = b.getInt("action");

        switch (requested) {
        case 1:
            loadLockedApps();
            break;
        case 2:
            notifyIfEnabled();
            break;
        // Reached from the state-7 notification tap: resets the lock state and shows state 1.
        case 4:
            sendStatusBroadcast();
            updateNotificationState(1);
            break;
        // Wi-Fi-driven enable: locking is forced on and held, so the schedule cannot switch it
        // off.
        case 30:
            wifiLockHold = true;
            lockActive = true;
            timeSlotExpired = false;
            wifiDisabled = false;
            updateNotificationState(1);
            AppUtils.sendOnOffUpdateBroadcast(this);
            break;
        case 99:
            suspended = true;
            stopService(new Intent(this, AppLockService.class));
            break;
        case 6:
            // Restarts only when the protect thread is gone. Broadcasts follow after 1 s, and the
            // schedule and network rules after 2 s. The overlay check below runs in every case.
            if (protectThread == null || !protectThread.isAlive()) {
                AppLogger.log("pthread.log", "Screen State:" + ScreenOnOffListener.screenState + ",protectThread:"
                        + protectThread + ",protectThread.alive:"
                        + (protectThread != null ? String.valueOf(protectThread.isAlive()) : ""), true, true);
                suspended = true;
                restartProtectThread();
                updateNotificationState(1);
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AppUtils.sendOnOffUpdateBroadcast(getApplicationContext());
                        AppUtils.sendOnOffSettingBroadcast(getApplicationContext());
                    }
                }, 1000);
                readSystemStates();
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadTimeSlots();
                        checkTimeSlot();
                        NetworkChangedListener.applyNetworkRules(getApplicationContext());
                    }
                }, 2000);
            }
            removeOverlayIfLauncherOnTop();
            refreshOverlay();
            break;
        case 7:
            // Service check every 10 minutes (600000 ms), first run after 1 s.
            if (!settings.isLockHomeScreenEnabled()) {
                notifyIfEnabled();
            }
            cancelServiceCheck();
            scheduleServiceCheck(1000, 10 * 60 * 1000);
            break;
        case 8:
            // Service check every 10 s. The last package is forgotten so a stale value is not
            // reused.
            if (AppLockApplication.usageStatsEnabled) {
                lastForegroundPackage = "";
            }
            cancelServiceCheck();
            scheduleServiceCheck(1000, 10 * 1000);
            break;
        case 21:
            // Marks the password flow as active, which makes checkAppLock stop prompting.
            settings.setRunFromPassword(true);
            break;
        case 22:
            settings.setRunFromPassword(false);
            settings.setLastUnlockPkg("");
            break;
        case 10:
            loadScreenFilterSettings();
            break;
        case 11:
            loadRotationLockPackages();
            break;
        case 12:
            registerSensorListener();
            break;
        case 13:
            if (sensorManager != null) {
                sensorManager.unregisterListener(shakeListener);
            }
            break;
        case 14:
            loadFakePopupPackages();
            break;
        case 15:
            cancelServiceCheck();
            scheduleServiceCheck(1000, 10 * 60 * 1000);
            break;
        // Keeps the thread alive but has it sleep for about 2.8 hours per poll.
        case 16:
            suspended = true;
            pollIntervalMs = 9999999;
            break;
        // Restarts the thread without reloading the maps and without adding it to the threads
        // list.
        case 17:
            suspended = true;

            if (protectThread != null && protectThread.isAlive()) {
                synchronized (protectThread) {
                    try {
                        protectThread.notifyAll();
                    } catch (Exception e) {
                    }
                    try {
                        protectThread.interrupt();
                    } catch (Exception e) {
                    }

                }

            }
            pollIntervalMs = 1000 / 5;
            protectThread = new Thread(new ProtectRunnable());
            protectThread.start();
            break;
        case 18:
            loadFingerPopupPackages();
            break;
        case 34:
            // Device feature check every 3 s, first run after 1 s.
            scheduleDeviceFeatureCheck(1000, 3000);
            break;
        case 35:
            cancelDeviceFeatureCheck();
            break;
        case 36:
            readSystemStates();
            break;
        default:
            // Request 32 is the Wi-Fi-triggered start: state 5 when the "disconn_ap" extra is
            // empty, 11 otherwise. Any other request shows state 1 and applies the schedule.
            if (requested == 32) {
                if ("".equals(DateTextUtil.nullToEmpty(b.getString("disconn_ap")))) {
                    updateNotificationState(5);
                } else {
                    updateNotificationState(11);
                }
            } else {
                updateNotificationState(1);
                loadTimeSlots();
                checkTimeSlot();
            }
            // Only request 32 suppresses the start toast of the new thread.
            suspended = requested == 32;

            lockActive = true;
            wifiLockHold = false;
            timeSlotExpired = false;
            wifiDisabled = false;

            restartProtectThread();
            readSystemStates();
            scheduleDeviceFeatureCheck(1000, 3000);
            // A first-run time of 0 means it was never recorded.
            if (settings.getFirstRunTime() == 0L) {
                settings.setTempLong48Now();
            }
            if (!AppConstants.isRegistered) {
                checkLicense();
            }
            // Service check every 10 s, first run after 10 s.
            scheduleServiceCheck(10000, 10000);
            break;
        }
        return START_STICKY;
    }

    /**
     * Shows a start toast on the main thread, unless suspended, disabled or in stealth mode, and
     * then runs the polling loop. An exception that escapes the loop ends the thread with an error
     * toast unless suspended.
     */
    public class ProtectRunnable implements Runnable {

        @Override
        public void run() {

            try {
                if (!Thread.currentThread().isInterrupted() && !suspended) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	// suspended is checked again when the posted toast runs, since it can
                        	// change between posting and running.
                        	if (!suspended) {
                                if(settings.isEnabled() && !settings.isStealthMode()){
	                        		
	                                Toast.makeText(getApplicationContext(),
	                                        getResources().getString(R.string.msg_service_start), Toast.LENGTH_SHORT).show();
                                }
                        	}
                            
                        }
                    });
                }
                monitorForegroundApp();
            } catch (final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	if (!suspended) {
                    		
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.msg_service_error), Toast.LENGTH_SHORT).show();
                        }
                    	
                    }
                });
                e.printStackTrace();
            }

        }

    }

}
