/*
 * Sends the app's boot, screen, package, connectivity and device-admin events to its receivers,
 * either through sendBroadcast or by calling onReceive directly. The tests then check what
 * follows: AppLockService starts, read by their integer action extra, started activities, further
 * broadcasts, and changes to AppPrefs and the lock records. setUp restores default preferences and
 * clears SharedMemory's static instance field by reflection, so that state does not carry from one
 * test into the next. serviceActions empties the whole started-service queue, so each call sees
 * only starts made since the previous one.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.service.BootCompleteListener;
import com.meltevel.applock.service.CommonService;
import com.meltevel.applock.service.ScreenOnOffListener;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.ConnectivityReceiver;
import com.meltevel.applock.util.DeviceAdminReceiver;
import com.meltevel.applock.util.NetworkChangedListener;
import com.meltevel.applock.util.PackageReceiver;
import com.meltevel.applock.util.ProcessManagerReceiver;
import com.meltevel.applock.util.SharedMemory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The receivers that start and steer the lock service: boot, screen, packages, networks, device admin. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs(app);
        // Default preferences on every run, so values written by one test do not reach the next.
        prefs.setDefaults();
        // Sets the private static instance to null through reflection, so the next use of
        // SharedMemory starts without the state an earlier test left in it.
        Field instance = SharedMemory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Drains every queued service start and keeps, in order, the action extra (0 if absent) of
     * each AppLockService start; other services are dropped.
     */
    private List<Integer> serviceActions() {
        List<Integer> actions = new ArrayList<Integer>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AppLockService.class.getName().equals(i.getComponent().getClassName())) {
                actions.add(i.getIntExtra("action", 0));
            }
        }
        return actions;
    }

    /**
     * Both the active network (connected, of type Wi-Fi) and the Wi-Fi connection info carrying
     * the SSID are set, so the rules under test see one consistent connection.
     */
    private void connectWifi(String ssid) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void bootStartsTheServiceAndLocksTheHomeScreenWhenAsked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock_home_screen_when_boot", true).commit();
        // Limited to this app's package so the broadcast reaches only its own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The receiver raises bootInProgress, starts AppLockService once and opens the home
        // screen, because the preference above asks for it.
        assertTrue(BootCompleteListener.bootInProgress);
        assertEquals(1, serviceActions().size());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // After 11 s of idling the flag is clear again, so delayed work resets it within that
        // time.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertFalse(BootCompleteListener.bootInProgress);
    }

    @Test
    public void screenOffResetsTheUnlockStateThroughAction2() {
        // The service is created with action 36 but never started. The test then expects
        // screen-off to set SCREEN_OFF and queue action 2 first.
        Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class).putExtra("action", 36)).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(ScreenOnOffListener.SCREEN_OFF, ScreenOnOffListener.screenState);
        List<Integer> actions = serviceActions();
        assertEquals(2, (int) actions.get(0));

        prefs.setLastUnlockPkg("com.example.notes");
        // A service run with action 2 clears the last unlocked package before it is destroyed.
        Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class).putExtra("action", 2))
                .create().startCommand(0, 1).destroy();
        assertFalse(prefs.isLastUnlockPkg("com.example.notes"));
    }

    @Test
    public void newAppOffersTheLockAndRemovedAppLosesIt() {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new"));
        // An added package opens DialogOpenerActivity with action 1 and the package name under
        // "pkgname".
        new PackageReceiver().onReceive(app, added);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogOpenerActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("action", 0));
        assertEquals("com.example.new", dialog.getStringExtra("pkgname"));

        AppUtils.insertLockRecord(app, "com.example.gone", "Gone", false);
        AppUtils.insertLockRecord(app, "com.example.updated", "Updated", false);
        // A plain removal, sent straight to the receiver; the lock record is still there at the
        // next check and gone only after idling 8 s.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // an update removes the old version before it adds the new one: the lock stays, also through the running service
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class,
                new Intent(app, AppLockService.class).putExtra("action", 36)).create();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.updated"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Still present: the removal is deleted by delayed work, not at once.
        assertTrue(AppUtils.getLockedPackages(app).containsKey("com.example.gone"));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertFalse(AppUtils.getLockedPackages(app).containsKey("com.example.gone"));
        assertTrue(AppUtils.getLockedPackages(app).containsKey("com.example.updated"));
        // The running service got a start with action 1 after the removal.
        assertTrue(serviceActions().contains(1));
        service.destroy();
    }

    @Test
    public void processManagerPackageBroadcastRestartsThePlugin() {
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.meltevel.processmanager.applock"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.meltevel.gallerylock"));
        for (Intent broadcast : new Intent[] { replaced, added }) {
            List<String> receivers = new ArrayList<String>();
            // Both broadcasts must resolve, through the manifest, to ProcessManagerReceiver.
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                receivers.add(info.activityInfo.name);
            }
            assertTrue(receivers.contains(ProcessManagerReceiver.class.getName()));
        }
        new ProcessManagerReceiver().onReceive(app, replaced);
        // After 2 s of idling, a service in the plugin package has been started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent plugin = shadowOf(app).getNextStartedService();
        assertEquals("com.meltevel.applock.plugin", plugin.getPackage());
    }

    @Test
    public void wifiRulesLockOnALockNetworkAndReleaseWhenItGoes() {
        prefs.setWifiBaseLock(true);
        // The lock networks are a comma-separated list; "Home" matches its second entry.
        prefs.setWifiBaseLockSsids("Office,Home");
        connectWifi("Home");
        NetworkChangedListener.applyNetworkRules(app);
        // A lock network gives AppLockService action 30 and turns the lock on.
        assertTrue(serviceActions().contains(30));
        assertTrue(prefs.isEnabled());

        // With no active network, the rules send action 32.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkChangedListener.applyNetworkRules(app);
        assertTrue(serviceActions().contains(32));

        prefs.setWifiBaseUnlock(true); // an unlock network switches the lock off
        prefs.setWifiBaseUnlockSsids("Cafe");
        connectWifi("Cafe");
        NetworkChangedListener.applyNetworkRules(app);
        assertFalse(prefs.isEnabled());
        // The second-to-last broadcast carries msgType 6; one more broadcast follows it, hence the
        // offset of 2.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 2);
        assertEquals(6, last.getIntExtra("msgType", 0));
    }

    @Test
    public void mobileDataSwitchedOnIsPutBackAndThePasswordAsked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock_mobile_data", true).commit();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile data is on, and the change names "dataEnabled" as its reason, on a connected
        // mobile network.
        shadowOf(tm).setDataEnabled(true);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        change.putExtra("reason", "dataEnabled");
        new ConnectivityReceiver().onReceive(app, change);
        // The receiver turns data back off, marks enableProcessing and opens a screen with
        // ACTION_MOBILE_DATA_ENABLE to ask for the password.
        assertFalse(tm.isDataEnabled());
        assertTrue(ConnectivityReceiver.enableProcessing);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseActivity.ACTION_MOBILE_DATA_ENABLE, lock.getStringExtra("action"));
        // Cleared by hand because it is static and would otherwise carry into later tests.
        ConnectivityReceiver.enableProcessing = false;
    }

    @Test
    public void deviceAdminBroadcastsAndCommonServiceRunsWhatItIsAsked() {
        DeviceAdminReceiver admin = new DeviceAdminReceiver();
        admin.onEnabled(app, new Intent());
        admin.onDisabled(app, new Intent());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Enabling and disabling device admin each send one broadcast, in that order, as the last
        // two sent.
        assertEquals(AppConstants.deviceAdminEnabledAction, sent.get(sent.size() - 2).getAction());
        assertEquals(AppConstants.deviceAdminDisabledAction, sent.get(sent.size() - 1).getAction());

        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        // Empties the queue so only starts caused by the calls below are seen.
        while (shadowOf(app).getNextStartedService() != null) { }
        AppUtils.sendCommonServiceAction(app, "pwd", "wrong", "com.example.notes");
        AppUtils.sendCommonServiceAction(app, "pwd", "wrong", "com.example.notes");
        // Two wrong entries start nothing.
        assertEquals(null, shadowOf(app).getNextStartedService());
        AppUtils.sendCommonServiceAction(app, "pwd", "wrong", "com.example.notes");
        // The third starts CommonService with action 1 and the app's label, "Notes", as param3.
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(CommonService.class.getName(), asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("action", 0));
        assertEquals("Notes", asked.getStringExtra("param3"));
        CommonService service = Robolectric.buildService(CommonService.class, asked).create().get();
        // Called directly after create(); after handling the start, the service must have stopped
        // itself.
        service.onStartCommand(asked, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
