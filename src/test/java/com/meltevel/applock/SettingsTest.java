/*
 * Exercises the settings fragment that MainActivity shows, driving each preference through its own
 * click or change listener and then idling the main looper so dialogs, toasts and posted work
 * appear. openSettings builds the activity, shows the fragment and empties the started-activity
 * queue. Results are read back through AppPrefs, the shadow application's activity, service and
 * broadcast queues, the latest toast and the latest dialog. setUp stores 1234 as the password; the
 * first test stores 7777 instead, which makes opening the settings show a set-password dialog. The
 * After method resets two statics that tests change.
 */
package com.meltevel.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.*;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.*;

import com.meltevel.applock.model.DaySchedule;
import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.DateTextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The settings screen as MainActivity shows it: its dialogs, switches and what they store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The positive button, which confirms every dialog pressed here.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private Application app = RuntimeEnvironment.getApplication();
    private AppPrefs prefs = new AppPrefs(app);
    private MainActivity main;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        prefs.setPassword("1234");
    }

    @After
    public void resetStatics() {
        AppLockService.lockHomeScreenWhenBoot = false;
        MainActivity.adsEnabled = true;
    }

    private void openSettings() {
        // setup() runs create, start and resume. Idling then commits the fragment transaction so
        // findFragmentById finds it. Clearing the queue leaves only the activities the test's own
        // steps start.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showFragment(SettingsFragment.class);
        ShadowLooper.idleMainLooper();
        fragment = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
        shadowOf(app).clearNextStartedActivities();
    }

    private Preference pref(String key) {
        return fragment.findPref(key);
    }

    private boolean checked(String key) {
        return ((CheckBoxPreference) pref(key)).isChecked();
    }

    private void click(String key) {
        // Calls the listener directly, as a tap would; the preference's value is not changed by
        // this call.
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        ShadowLooper.idleMainLooper();
    }

    private boolean change(String key, Object value) {
        // A false result means the listener refused the new value, so the preference keeps its old
        // one.
        boolean result = pref(key).getOnPreferenceChangeListener().onPreferenceChange(pref(key), value);
        ShadowLooper.idleMainLooper();
        return result;
    }

    private static AlertDialog alert() {
        // Used for AlertDialogs. Custom dialogs built as plain Dialogs are read with
        // ShadowDialog.getLatestDialog instead.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void set(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private String nextStarted() {
        // Takes one activity from the queue; an empty queue makes this throw NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void assertToast(int id) {
        // Compares only the latest toast, so earlier toasts do not matter.
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultPasswordOpensTheDialogRefusesBadInputAndSavesAMatch() {
        prefs.setPassword("7777");
        openSettings();
        AlertDialog dialog = alert();
        // Pressing OK with both fields empty, and then with only pwd1 filled, gives msg_required.
        // A mismatch gives msg_password_notmatch, keeps 7777 and leaves the dialog open.
        press(dialog, OK);
        assertToast(R.string.msg_required);
        set(dialog, R.id.pwd1, "2468");
        press(dialog, OK);
        assertToast(R.string.msg_required);
        set(dialog, R.id.pwd2, "2469");
        press(dialog, OK);
        assertToast(R.string.msg_password_notmatch);
        assertEquals("7777", prefs.getPassword());
        assertTrue(dialog.isShowing());

        set(dialog, R.id.pwd2, "2468");
        press(dialog, OK);
        assertEquals("2468", prefs.getPassword());
        assertFalse(dialog.isShowing());
        // No recovery e-mail yet: its dialog follows and stores the address.
        AlertDialog email = alert();
        assertTrue(email != dialog && email.isShowing());
        ((EditText) ((ViewGroup) email.findViewById(android.R.id.custom)).getChildAt(0)).setText("me@example.com");
        press(email, OK);
        assertEquals("me@example.com", prefs.getRecoveryEmail());
    }

    @Test
    public void passwordTypeNeedingSetupOpensItAndKeepsTheOldType() {
        openSettings();
        // Pattern ("2") and gesture ("4") open their setup screens and return false. "3" opens the
        // text-password dialog, and the stored type stays "1" until that dialog is saved.
        assertFalse(change("pwd_type", "2"));
        assertEquals(ChooseLockPatternExampleActivity.class.getName(), nextStarted());
        assertFalse(change("pwd_type", "4"));
        assertEquals(GestureCreateActivity.class.getName(), nextStarted());
        assertFalse(change("pwd_type", "3"));
        assertEquals("1", prefs.getPasswordType());
        assertNotNull(pref("use_random_keypad"));

        AlertDialog dialog = alert();
        // The text password is typed masked.
        assertTrue(((TextView) dialog.findViewById(R.id.pwd1)).getTransformationMethod() instanceof PasswordTransformationMethod);
        set(dialog, R.id.pwd1, "secret");
        set(dialog, R.id.pwd2, "secret");
        press(dialog, OK);
        assertEquals("secret", prefs.getTextPwd());
        // Saving stores the text password and switches the type to "3", which rebuilds the list of
        // options.
        assertEquals("3", prefs.getPasswordType());
        // Only the text password's options stay: no keypad, pattern or gesture entries.
        assertNull(pref("use_random_keypad"));
        assertNull(pref("pattern"));
        assertNull(pref("gesture_register"));
        assertNotNull(pref("pwd"));
        assertNotNull(pref("pwd_type").getIcon());
    }

    @Test
    public void hintNeedsQuestionAndAnswer() {
        openSettings();
        click("password_find_hint");
        AlertDialog dialog = alert();
        // The stored default is the prompt, not a question: the field starts empty.
        assertEquals("", ((EditText) dialog.findViewById(R.id.hint_question)).getText().toString());
        set(dialog, R.id.hint_answer, "Rex");
        press(dialog, OK);
        // An answer without a question is refused, and so is a question without an answer; the
        // dialog stays open.
        assertToast(R.string.msg_required);
        set(dialog, R.id.hint_question, "Pet?");
        set(dialog, R.id.hint_answer, "");
        press(dialog, OK);
        assertToast(R.string.msg_required);
        assertTrue(dialog.isShowing());
        set(dialog, R.id.hint_answer, "Rex");
        press(dialog, OK);
        assertEquals("Pet?", prefs.getQuestion(app));
        assertEquals("Rex", prefs.getAnswer(app));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backupWritesTheFileAndRestoreReadsItBack() {
        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        AppUtils.insertLockRecord(app, "com.example.notes", "Notes", false);
        openSettings();
        click("backup");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.backup_name);
        // The backup name defaults to today's date as DateTextUtil formats it.
        assertEquals(DateTextUtil.formatDateOnly(System.currentTimeMillis()), name.getText().toString());
        name.setText("mine");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The backup goes to externalDir/data/PL/<name>, and the restore list is refreshed to
        // offer that name.
        assertTrue(new File(AppConstants.externalDir + "/data/PL/mine").isFile());
        ListPreference restore = (ListPreference) pref("restore");
        assertTrue(Arrays.asList(restore.getEntryValues()).contains("mine"));

        AppUtils.removeLockRecord(app, "com.example.notes", "Notes", false);
        assertFalse(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
        // Choosing a name asks for confirmation with that name in the message; OK brings back the
        // removed lock record.
        change("restore", "mine");
        assertEquals(app.getString(R.string.dialog_restore_msg, "mine"), shadowOf(alert()).getMessage().toString());
        press(alert(), OK);
        assertTrue(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
    }

    @Test
    public void screenFilterRaisesLowValuesAndExcludesItsTwoModes() {
        openSettings();
        click("screen_filter");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar brightness = (SeekBar) dialog.findViewById(R.id.seekBar);
        CheckBox all = (CheckBox) dialog.findViewById(R.id.enable_screen_filter_to_all);
        CheckBox some = (CheckBox) dialog.findViewById(R.id.enable_screen_filter_to_some);
        CheckBox screenOff = (CheckBox) dialog.findViewById(R.id.enable_block_screen_off);
        CheckBox rotation = (CheckBox) dialog.findViewById(R.id.enable_block_rotation);
        // Brightness, screen-off and rotation stay disabled until one of the filter modes is
        // ticked.
        assertFalse(brightness.isEnabled() || screenOff.isEnabled() || rotation.isEnabled());

        all.performClick();
        assertTrue(brightness.isEnabled() && prefs.isScreenFilterForceToAll());
        // The two modes exclude each other: ticking "some" unticks "all" and clears its stored
        // flag.
        some.performClick();
        assertFalse(all.isChecked() || prefs.isScreenFilterForceToAll());
        assertTrue(prefs.isScreenFilterForceToSome());
        screenOff.performClick();
        rotation.performClick();
        assertTrue(prefs.isKeepScreenOn() && prefs.isBlockScreenRotation());

        // Progress 10 is below the minimum, so it is raised to 40, stored, and msg_err_minimum is
        // shown.
        brightness.setProgress(10);
        stopTracking(brightness);
        assertEquals(40, brightness.getProgress());
        assertEquals(40, prefs.getScreenFilterLevel());
        assertToast(R.string.msg_err_minimum);
        SeekBar strength = (SeekBar) dialog.findViewById(R.id.seekBar_disableScreenFilter);
        strength.setProgress(5);
        stopTracking(strength);
        // Progress 5 on the second bar is stored as strength 20.
        assertEquals(20, prefs.getScreenFilterStrength());

        // Unticking the only active mode disables the dependent controls again.
        some.performClick();
        assertFalse(brightness.isEnabled() || screenOff.isEnabled());
    }

    private static void stopTracking(SeekBar bar) {
        // SeekBar.setProgress does not call onStopTrackingTouch, and the dialog saves on that
        // call. The listener is therefore read from SeekBar's private field and invoked directly.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener")
                .onStopTrackingTouch(bar);
    }

    @Test
    public void timeBaseStoresTheWeekAndTurnsTheLockOn() {
        // The lock starts off so the test can show that saving a schedule turns it on.
        prefs.setEnable(false);
        openSettings();
        click("time_base");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView days = (ListView) dialog.findViewById(R.id.days_list);
        ListAdapter adapter = days.getAdapter();
        assertEquals(7, adapter.getCount());
        DaySchedule sunday = (DaySchedule) adapter.getItem(0);
        // Index 0 is Sunday. By default Sunday and index 6 are off and index 1 is on, each day
        // from 09:00 to 18:00.
        assertFalse(sunday.isEnabled() || ((DaySchedule) adapter.getItem(6)).isEnabled());
        assertTrue(((DaySchedule) adapter.getItem(1)).isEnabled());
        assertEquals("09:00-18:00", sunday.getStartTime() + "-" + sunday.getEndTime());

        ((CheckBox) dialog.findViewById(R.id.chk_time_base)).performClick();
        // getView builds a fresh row for index 1, and clicking its checkbox turns that day off,
        // giving the third "N" in the expected string.
        adapter.getView(1, null, days).findViewById(R.id.chk_dayofweek).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        assertEquals("N,09:00,18:00#N,09:00,18:00#Y,09:00,18:00#Y,09:00,18:00#Y,09:00,18:00"
                + "#Y,09:00,18:00#N,09:00,18:00", prefs.getTimeBaseSchedule());
        assertTrue(prefs.isTimeBaseEnabled() && prefs.isEnabled());
        boolean sent = false;
        // Scans every broadcast sent so far for the time-base update action.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            sent |= "com.meltevel.applock.timebase.UPDATE".equals(i.getAction());
        assertTrue(sent);
    }

    @Test
    public void wifiListsTakeTheConnectedSsidOnceAndRefuseANameInBoth() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        openSettings();
        click("wifi_base");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText unlock = (EditText) dialog.findViewById(R.id.txt_wifi_base_set_unlock);
        // Focusing the unlock field lets the add button fill in the connected SSID.
        unlock.getOnFocusChangeListener().onFocusChange(unlock, true);
        dialog.findViewById(R.id.btn_wifi_add).performClick();
        // The second press does not add "Office" again; the field holds it once.
        dialog.findViewById(R.id.btn_wifi_add).performClick();
        assertEquals("Office", unlock.getText().toString());
        set(dialog, R.id.txt_wifi_base_set_lock, "Home,Office");
        dialog.findViewById(R.id.btn_ok).performClick();
        // A name in both lists is refused with a toast naming it; nothing is stored and the dialog
        // stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Office"));
        assertEquals("", prefs.getWifiBaseUnlockSsids());
        assertTrue(dialog.isShowing());

        set(dialog, R.id.txt_wifi_base_set_lock, "Home");
        dialog.findViewById(R.id.btn_ok).performClick();
        // With the conflict gone, both lists are stored and both Wi-Fi modes switch on.
        assertEquals("Office", prefs.getWifiBaseUnlockSsids());
        assertEquals("Home", prefs.getWifiBaseLockSsids());
        assertTrue(prefs.isWifiBaseUnlock() && prefs.isWifiBaseLock());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchesDriveTheServiceTheHomeLauncherAndDeviceAdmin() {
        openSettings();
        // The service's on/off broadcast (the app's own, so the receiver is not exported) unticks
        // the switch while the service is not running.
        String onOff = "com.meltevel.applock.onoff.UPDATE.Setting";
        int flags = -1;
        // Finds the flags the settings screen registered its on/off receiver with; -1 means no
        // receiver listens for that action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.intentFilter.hasAction(onOff))
                flags = w.flags;
        assertTrue(flags != -1 && (flags & Context.RECEIVER_NOT_EXPORTED) != 0);
        ((CheckBoxPreference) pref("enable")).setChecked(true);
        app.sendBroadcast(new Intent(onOff));
        ShadowLooper.idleMainLooper();
        assertFalse(checked("enable"));

        shadowOf(app).clearStartedServices();
        change("enable_screen_manager", false);
        // Turning the lock off stops the service, and turning it back on starts it.
        change("enable", false);
        assertFalse(prefs.isEnabled());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        change("enable", true);
        assertTrue(prefs.isEnabled());
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Always-lock and delay-lock exclude each other in both directions.
        change("always_lock", true);
        assertFalse(checked("delay_lock"));
        ((CheckBoxPreference) pref("always_lock")).setChecked(true);
        change("delay_lock", true);
        assertFalse(checked("always_lock"));

        shadowOf(app).clearStartedServices();
        change("lock_sync_data", true);
        // This switch sends action 36 to the service.
        assertEquals(36, shadowOf(app).getNextStartedService().getIntExtra("action", 0));
        change("lock_home_screen_when_boot", true);
        assertTrue(AppLockService.lockHomeScreenWhenBoot);

        ComponentName home = new ComponentName(app, HomeLauncherActivity.class);
        // The home-launcher switch first asks for confirmation and returns false. OK enables
        // HomeLauncherActivity and ticks the box; switching it off disables the component again.
        assertFalse(change("lock_home_screen", true));
        press(alert(), OK);
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(home));
        assertTrue(checked("lock_home_screen"));
        change("lock_home_screen", false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(home));

        // Enabling device admin asks for confirmation and then opens the system's add-admin
        // screen. Disabling it returns true and removes the active admin.
        assertFalse(change("device_admin", true));
        press(alert(), OK);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(app).getNextStartedActivity().getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, com.meltevel.applock.util.DeviceAdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        assertTrue(change("device_admin", false));
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    @Config(qualifiers = "fr")
    public void themeLocaleStealthPreviewLogShareAndProcessManager() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        openSettings();
        // Switching to English stores the original "fr" locale; switching back restores French and
        // clears the stored value.
        assertTrue(change("use_en_locale", true));
        assertEquals("fr", prefs.getOriginLocale());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        change("use_en_locale", false);
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("", prefs.getOriginLocale());

        // Stealth mode is refused with a toast and the preference stays unticked.
        assertFalse(change("stealth_mode", true));
        assertToast(R.string.msg_stealth_mode_not_supported);

        click("cust_pwd_screen");
        // The preview opens the password screen with ACTION_PASSWORD.
        assertEquals(BaseActivity.ACTION_PASSWORD, shadowOf(app).getNextStartedActivity().getStringExtra("action"));

        click("create_log");
        // Creating the log writes pl_system_info.log to external storage, then offers it through a
        // chooser.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "pl_system_info.log").isFile());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        click("share_with_friends");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        click("process_manager_install");
        assertEquals(app.getString(R.string.dialog_proc_mgr_title), shadowOf(alert()).getTitle().toString());
        // The neutral button records that the process-manager dialog should never be shown again.
        press(alert(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(prefs.isProcessMgrInstallNeverShown(app));

        // Changing the theme finishes the activity and starts MainActivity again so it takes
        // effect.
        change("my_theme", "2");
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }
}
