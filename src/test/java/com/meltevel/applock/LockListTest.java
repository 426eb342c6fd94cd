package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltevel.applock.db.LockDbHelper;
import com.meltevel.applock.db.LockedAppsDb;
import com.meltevel.applock.model.AppEntry;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Issue 3, the lock list: MainActivity as the password opens it, with apps installed for the test. */
@RunWith(RobolectricTestRunner.class)
public class LockListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ListView list;

    @Before
    public void installApps() {
        AppLauncher.installLaunchableApp("org.zeta", "Zeta");
        AppLauncher.installLaunchableApp("org.alpha", "alpha");
        AppLauncher.installLaunchableApp("org.sys", "Sys");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.sys").applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        AppLauncher.installLaunchableApp("org.home", "Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                    new ComponentName("org.home", "org.home.MainActivity"), home);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launcher, password, then the main screen with its list loaded. */
    private void open(Runnable beforePassword) {
        Activity lock = AppLauncher.launch();
        if (beforePassword != null)
            beforePassword.run();
        main = (MainActivity) AppLauncher.enterPassword(lock, "7777");
        list = (ListView) main.findViewById(R.id.lock_list);
        settle();
    }

    /** Runs the main looper until the loader and row binder threads are done, then lays the list out. */
    private void settle() {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) {
                ShadowLooper.idleMainLooper();
                quiet = workerAlive() ? 0 : quiet + 1;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
        }
    }

    private static boolean workerAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith("com.meltevel.applock.ItemBinder")
                        || e.getClassName().startsWith("com.meltevel.applock.LockMgrFragment$"))
                    return true;
        return false;
    }

    private List<String> labels() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((AppEntry) list.getAdapter().getItem(i)).getLabel());
        return out;
    }

    private View row(String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.text)).getText().toString()))
                return child;
        }
        throw new AssertionError("no row " + label + " in " + labels());
    }

    private String rowText(String label, int id) {
        return ((TextView) row(label).findViewById(id)).getText().toString();
    }

    private void click(String label, int id) {
        row(label).findViewById(id).performClick();
        settle();
    }

    private Spinner spinner() {
        return (Spinner) main.findViewById(R.id.spinner_filter);
    }

    private void select(int position) {
        spinner().setSelection(position);
        settle();
    }

    /** The service actions sent since the last call, in order. */
    private List<Integer> actions() {
        List<Integer> out = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.hasExtra("action"))
                out.add(intent.getIntExtra("action", -1));
        return out;
    }

    private boolean locked(String pkg) {
        return AppUtils.getLockedPackages(app).containsKey(pkg);
    }

    private String item(int position) {
        return spinner().getAdapter().getItem(position).toString();
    }

    private void type(String text) {
        ((TextView) main.findViewById(R.id.editSearchStr)).setText(text);
        settle();
    }

    private String dialogTitle(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void listsLaunchableAppsAndEachFilterLoadsItsMode() {
        AppUtils.insertLockRecord(app, "org.alpha", "alpha", false);
        new LockDbHelper(app).insert("org.zeta", "40", false, false);
        AppUtils.restoreRotationLockEntry(app, "org.sys");
        AppUtils.restoreFakePopupEntry(app, "org.alpha");
        AppUtils.restoreFakePopupEntry(app, "org.sys");
        AppUtils.restoreFingerPopupEntry(app, "org.zeta");
        open(null);
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner().getAdapter().getCount(); i++)
            items.add(item(i));
        assertEquals(Arrays.asList("All apps (3)", "System apps (1)", "Installed apps (2)", "Search",
                "Locked apps (1)", "Screen filtered apps (1)", "Rotation locked apps (1)",
                "Fake popup apps (2)", "Fingerprint popup apps (1)"), items);

        String[][] expected = { {}, { "Sys" }, { "alpha", "Zeta" }, {}, { "alpha" }, { "Zeta" }, { "Sys" },
                { "alpha", "Sys" }, { "Zeta" } };
        for (int position = 1; position < expected.length; position++) {
            if (position == 3)
                continue;
            select(position);
            assertEquals("position " + position, Arrays.asList(expected[position]), labels());
        }
        select(0);
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    @Test
    public void searchFiltersByLabelIgnoringCaseAndCloseBringsBackTheList() {
        open(null);
        select(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, spinner().getVisibility());
        type("ZE");
        assertEquals(Arrays.asList("Zeta"), labels());
        type("A");
        assertEquals(Arrays.asList("alpha", "Zeta"), labels());

        main.findViewById(R.id.closeSearch).performClick();
        settle();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    @Test
    public void rowTapLocksAndLockIconUnlocksClearingThePopups() {
        open(null);
        actions();
        int position = labels().indexOf("alpha");
        list.performItemClick(row("alpha"), position, position);
        settle();
        assertEquals("alpha locked", ShadowToast.getTextOfLatestToast());
        assertTrue(locked("org.alpha"));
        assertEquals(Arrays.asList(1), actions());
        assertEquals("App lock ON", rowText("alpha", R.id.txt_applock));
        assertEquals("Locked apps (1)", item(4));

        AppUtils.restoreFakePopupEntry(app, "org.alpha");
        AppUtils.restoreFingerPopupEntry(app, "org.alpha");
        click("alpha", R.id.applock_onoff);
        assertEquals("alpha unlocked", ShadowToast.getTextOfLatestToast());
        assertFalse(locked("org.alpha"));
        assertTrue(AppUtils.getFakePopupPackages(app).isEmpty());
        assertTrue(AppUtils.getFingerPopupPackages(app).isEmpty());
        assertEquals(Arrays.asList(14, 18, 1), actions());
        assertEquals("App lock OFF", rowText("alpha", R.id.txt_applock));
    }

    @Test
    public void popupAndRotationIconsToggleTheirTablesAndTipsStopWhenAsked() {
        open(null);
        actions();
        click("Zeta", R.id.fake_popup);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.col_filter_fake), dialogTitle(tip));
        assertTrue(AppUtils.getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(locked("org.zeta"));
        assertEquals(Arrays.asList(14, 1), actions());
        tip.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new AppPrefs(app).isFakeNeverShown(app));

        click("Zeta", R.id.fake_popup);
        assertFalse(AppUtils.getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(locked("org.zeta"));
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        click("Zeta", R.id.fake_popup);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(after == null || !after.isShowing());
        actions();

        click("Sys", R.id.finger_popup);
        assertEquals(main.getString(R.string.col_filter_finger), dialogTitle(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(AppUtils.getFingerPopupPackages(app).containsKey("org.sys"));
        assertTrue(locked("org.sys"));
        assertEquals(Arrays.asList(18, 1), actions());

        click("alpha", R.id.rotation_onoff);
        assertEquals(main.getString(R.string.col_rotation_lock), dialogTitle(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(AppUtils.getRotationLockPackages(app).containsKey("org.alpha"));
        assertFalse(locked("org.alpha"));
        assertEquals(Arrays.asList(11), actions());
        assertEquals("Rotation lock ON", rowText("alpha", R.id.txt_rotation_onoff));
        click("alpha", R.id.rotation_onoff);
        assertFalse(AppUtils.getRotationLockPackages(app).containsKey("org.alpha"));
        assertEquals("Rotation lock OFF", rowText("alpha", R.id.txt_rotation_onoff));
        assertEquals("Rotation locked apps (0)", item(6));
    }

    @Test
    public void brightnessDialogRefusesLowLevelsSavesAndClears() {
        open(null);
        click("alpha", R.id.brightness);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        assertEquals(0, seekBar.getProgress());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        seekBar.setProgress(10);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.msg_err_minimum), ShadowToast.getTextOfLatestToast());
        assertEquals(40, seekBar.getProgress());
        assertTrue(dialog.isShowing());
        assertTrue(AppUtils.getScreenFilterSettings(app).isEmpty());

        ((CheckBox) dialog.findViewById(R.id.enable_block_screen_off)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("{enable_block_screen_off=1, enable_force_flag=0, filter_level=40}", filter("org.alpha"));
        assertEquals("Screen filter 40%/ON", rowText("alpha", R.id.txt_brightness));
        assertTrue(actions().contains(10));

        click("alpha", R.id.brightness);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(40, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((CheckBox) dialog.findViewById(R.id.enable_block_screen_off)).isChecked());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(AppUtils.getScreenFilterSettings(app).isEmpty());
        assertEquals("Screen filter Default/OFF", rowText("alpha", R.id.txt_brightness));
    }

    @Test
    public void refreshBroadcastReloadsMarksAndCounts() {
        open(null);
        AppUtils.insertLockRecord(app, "org.sys", "Sys", false);
        assertEquals("App lock OFF", rowText("Sys", R.id.txt_applock));
        app.sendBroadcast(new Intent("com.meltevel.applock.refresh.lock.screen"));
        settle();
        assertEquals("App lock ON", rowText("Sys", R.id.txt_applock));
        assertEquals("Locked apps (1)", item(4));
    }

    @Test
    public void settingsButtonOpensSettingsRecordsTheVisitAndBackReturns() {
        open(null);
        View button = main.findViewById(R.id.btn_setting);
        assertEquals("unvisited settings button is highlighted", highlight(), button.getBackground().getConstantState());
        button.performClick();
        settle();
        assertTrue(new AppPrefs(app).isSettingsVisited());
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());

        main.findViewById(R.id.btn_back).performClick();
        settle();
        assertTrue(shown() instanceof LockMgrFragment);
        assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
        View again = main.findViewById(R.id.btn_setting);
        assertTrue(again.getBackground() == null || again.getBackground().getConstantState() != highlight());
        list = (ListView) main.findViewById(R.id.lock_list);
        settle();
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    private android.app.Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private android.graphics.drawable.Drawable.ConstantState highlight() {
        return main.getDrawable(R.drawable.selector_btn_light_green_holo).getConstantState();
    }

    @Test
    public void serviceDialogShowsWhenTheServiceIsNotRunningOrDisabledUnlessTurnedOff() {
        open(null);
        String title = main.getString(R.string.noti_msg_lock_service_disabled);
        assertEquals(title, dialogTitle(ShadowAlertDialog.getLatestAlertDialog()));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppLockService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertFalse(serviceDialogOnStart(title));
        new AppPrefs(app).setEnable(false);
        assertTrue(serviceDialogOnStart(title));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("service_dialog_disabled", true).commit();
        assertFalse(serviceDialogOnStart(title));
    }

    private boolean serviceDialogOnStart(String title) {
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && title.equals(dialogTitle(latest));
    }

    @Test
    public void reviewAfterEightLaunchesOnlineEndsWithoutReviewAndListKeepsWorking() {
        MainActivity.adsEnabled = true;
        open(() -> new AppPrefs(app).setStartCount(7));
        assertEquals(8, new AppPrefs(app).getMainRunCount());
        assertTrue(AppUtils.isNetworkConnected(app));
        int position = labels().indexOf("Zeta");
        list.performItemClick(row("Zeta"), position, position);
        settle();
        assertFalse("ads are off while the review flow runs", MainActivity.adsEnabled);
        assertTrue(locked("org.zeta"));
        assertNull(shadowOf(app).getNextStartedActivity());

        click("Zeta", R.id.applock_onoff);
        assertFalse(locked("org.zeta"));
        MainActivity.adsEnabled = true;
    }

    private String filter(String pkg) {
        return new TreeMap<>((Map<?, ?>) AppUtils.getScreenFilterSettings(app).get(pkg)).toString();
    }

    private List<String> lockedRows() {
        LockedAppsDb db = new LockedAppsDb(app);
        db.open();
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.queryAll()) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(cursor.getColumnIndex("package_name")) + "|"
                        + cursor.getString(cursor.getColumnIndex("label")));
        }
        db.close();
        return rows;
    }

    @Test
    public void tablesKeepOneRowPerAppAndRestoreFromBackupLines() throws Exception {
        LockedAppsDb locked = new LockedAppsDb(app);
        locked.insert("org.alpha", "alpha");
        locked.insert("org.alpha", "Alpha 2");
        assertEquals(Arrays.asList("org.alpha|Alpha 2"), lockedRows());
        AppUtils.restoreFakePopupEntry(app, "org.alpha");
        AppUtils.restoreFakePopupEntry(app, "org.alpha");
        assertEquals(1, AppUtils.getFakePopupPackages(app).size());
        locked.delete("org.alpha");
        AppUtils.deleteFakePopupEntry(app, "org.alpha");
        assertTrue(AppUtils.getLockedPackages(app).isEmpty());
        assertTrue(AppUtils.getFakePopupPackages(app).isEmpty());

        File dir = new File(AppConstants.externalDir + "/data/PL");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "backup.txt"))) {
            out.write("#locked\norg.zeta|Zeta\n#screenfilter\norg.zeta|55|1|0\n#rotationlock\norg.sys\n"
                    + "#fakepopup\norg.zeta\n#fingerpopup\norg.sys\n");
        }
        assertTrue(AppUtils.restoreSettingsFile(app, "backup.txt"));
        assertEquals(Arrays.asList("org.zeta|Zeta"), lockedRows());
        assertEquals("{enable_block_screen_off=0, enable_force_flag=1, filter_level=55}", filter("org.zeta"));
        assertTrue(AppUtils.getRotationLockPackages(app).containsKey("org.sys"));
        assertTrue(AppUtils.getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(AppUtils.getFingerPopupPackages(app).containsKey("org.sys"));
    }
}
