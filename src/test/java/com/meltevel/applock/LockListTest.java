/*
 * Drives the app's lock list end to end under Robolectric. installApps puts four launchable apps
 * in the shadow package manager and marks one as a system app and one as a home app. open then
 * goes through the launcher and the password into MainActivity, and every helper that touches the
 * UI ends with settle so off-thread loading has finished before anything is read. Tests check
 * rows, spinner counts, toasts and dialogs, and they read the lock, popup, rotation and
 * screen-filter tables back through the AppUtils statics. actions() drains the service intents
 * sent, so each call sees only what happened since the previous call.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meltevel.applock.util.AppUtils.*;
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

/** The lock list, in MainActivity as the password opens it, over apps installed here. */
@RunWith(RobolectricTestRunner.class)
public class LockListTest {
    /**
     * Shared by every helper. The tables, prefs and started-service queue read here all belong to
     * this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by open. The list field is fetched again whenever the fragment holding it is
     * replaced.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void installApps() throws Exception {
        // Package names are "org." plus the lower-cased name, for example "org.zeta", while labels
        // keep their case. The tests expect the order alpha, Sys, Zeta, so "alpha" comes before
        // "Sys" even though it starts with a lower-case letter.
        for (String name : new String[] { "Zeta", "alpha", "Sys", "Home" })
            AppLauncher.installLaunchableApp("org." + name.toLowerCase(), name);
        // ORs the system flag into org.sys only, which is why the System apps filter shows just
        // "Sys" and Installed apps shows "alpha,Zeta".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("org.sys").applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM;
        // Registers org.home as a home activity (MAIN plus HOME and DEFAULT). Every expected list
        // leaves "Home" out, so apps that handle home are not listed.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager())
                .addIntentFilterForActivity(new ComponentName("org.home", "org.home.MainActivity"), home);
    }

    /** Launcher, password, then the main screen with its list loaded. */
    private void open(Runnable beforePassword) throws Exception {
        // Returns the first screen the launcher shows, which asks for the password.
        Activity lock = AppLauncher.launch();
        // Runs after the lock screen exists but before the password is typed, so prefs changed
        // here (such as the start count) are in place when MainActivity starts.
        if (beforePassword != null)
            beforePassword.run();
        // The cast throws if "7777" does not lead to MainActivity.
        main = (MainActivity) AppLauncher.enterPassword(lock, "7777");
        list = (ListView) main.findViewById(R.id.lock_list);
        // Without this the adapter may still be empty and rows may not exist yet.
        settle();
    }

    /** Runs the main looper until the loader and row binder threads are done, then lays the list out. */
    private void settle() throws Exception {
        // Laying out the list creates row views, and binding them can start further worker
        // threads. The wait and the layout therefore run a second time so rows show their final
        // text.
        for (int pass = 0; pass < 2; pass++) {
            // Stops after three idle rounds in a row with no worker alive, or after 500 rounds of
            // about 10 ms (around 5 s). Any live worker sets quiet back to 0.
            for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) {
                ShadowLooper.idleMainLooper();
                quiet = workerAlive() ? 0 : quiet + 1;
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            // A fixed 1000 by 4000 area is tall enough for the handful of rows here to become
            // children, and row() only finds children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
        }
    }

    /**
     * Counts a thread as a worker if it has been started but has no stack yet and carries a
     * default "Thread-N" name, or if any frame is in ItemBinder or in a nested or anonymous class
     * of LockMgrFragment.
     */
    private static boolean workerAlive() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getValue().length == 0 && t.getKey().getName().matches("Thread-\\d+"))
                return true; // started, not yet running
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().matches("com\\.meltevel\\.applock\\.(ItemBinder|LockMgrFragment\\$).*"))
                    return true;
        }
        return false;
    }

    /**
     * Reads labels from the adapter's AppEntry items rather than from views, so rows that are not
     * laid out are included too.
     */
    private List<String> labels() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((AppEntry) list.getAdapter().getItem(i)).getLabel());
        return out;
    }

    /**
     * Matches the exact text of R.id.text in each laid-out child. The error message lists the
     * adapter labels to show what was there instead.
     */
    private View row(String label) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString()))
                return list.getChildAt(i);
        throw new AssertionError("no row " + label + " in " + labels());
    }

    private String rowText(String label, int id) {
        return ((TextView) row(label).findViewById(id)).getText().toString();
    }

    private void click(String label, int id) throws Exception {
        row(label).findViewById(id).performClick();
        settle();
    }

    /**
     * The position comes from the adapter order. The same value is passed as the item id.
     */
    private void tapRow(String label) throws Exception {
        int position = labels().indexOf(label);
        list.performItemClick(row(label), position, position);
        settle();
    }

    private Spinner spinner() {
        return (Spinner) main.findViewById(R.id.spinner_filter);
    }

    /**
     * Returns the spinner entry as shown, counts included, for example "Locked apps (1)".
     */
    private String item(int position) {
        return spinner().getAdapter().getItem(position).toString();
    }

    private void select(int position) throws Exception {
        spinner().setSelection(position);
        settle();
    }

    /** The service actions sent since the last call, in order. */
    private List<Integer> actions() {
        // getNextStartedService removes each intent it returns, so this drains the queue. Intents
        // without an "action" extra are skipped.
        List<Integer> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
            if (i.hasExtra("action"))
                out.add(i.getIntExtra("action", -1));
        return out;
    }

    /**
     * A package counts as locked when it is a key of the locked-packages map.
     */
    private boolean locked(String pkg) {
        return getLockedPackages(app).containsKey(pkg);
    }

    private static String title(AlertDialog dialog) {
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String filter(String pkg) {
        // The TreeMap sorts the keys so the text is stable, for example
        // "{enable_block_screen_off=1, enable_force_flag=0, filter_level=40}".
        return new TreeMap<>((Map<?, ?>) getScreenFilterSettings(app).get(pkg)).toString();
    }

    @Test
    public void listsLaunchableAppsAndEachFilterLoadsItsMode() throws Exception {
        // Fills each table before opening: alpha locked, zeta screen-filtered at level "40", sys
        // rotation-locked, alpha and sys with the fake popup, zeta with the fingerprint popup.
        // Those rows give the spinner counts 1, 1, 1, 2, 1, and All apps counts 3 because Home is
        // excluded.
        insertLockRecord(app, "org.alpha", "alpha", false);
        new LockDbHelper(app).insert("org.zeta", "40", false, false);
        restoreRotationLockEntry(app, "org.sys");
        restoreFakePopupEntry(app, "org.alpha");
        restoreFakePopupEntry(app, "org.sys");
        restoreFingerPopupEntry(app, "org.zeta");
        open(null);
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner().getAdapter().getCount(); i++)
            items.add(item(i));
        assertEquals(Arrays.asList("All apps (3)", "System apps (1)", "Installed apps (2)", "Search",
                "Locked apps (1)", "Screen filtered apps (1)", "Rotation locked apps (1)",
                "Fake popup apps (2)", "Fingerprint popup apps (1)"), items);

        // One expected label string per spinner position. Positions 0 and 3 are never compared
        // here, because the loop skips 3 (search) and All apps is checked after the loop.
        String[] expected = { "", "Sys", "alpha,Zeta", "", "alpha", "Zeta", "Sys", "alpha,Sys", "Zeta" };
        for (int position = 1; position < expected.length; position++) {
            if (position != 3) {
                select(position);
                assertEquals("position " + position, expected[position], String.join(",", labels()));
            }
        }
        // Going back to position 0 must bring back the full list after any filter.
        select(0);
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    @Test
    public void searchFiltersByLabelIgnoringCaseAndCloseBringsBackTheList() throws Exception {
        open(null);
        // Position 3 swaps the spinner for the search bar.
        select(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, spinner().getVisibility());
        TextView search = (TextView) main.findViewById(R.id.editSearchStr);
        // The match is case-insensitive on the label: "ZE" finds only Zeta, and "A" finds alpha
        // and Zeta but not Sys.
        search.setText("ZE");
        settle();
        assertEquals(Arrays.asList("Zeta"), labels());
        search.setText("A");
        settle();
        assertEquals(Arrays.asList("alpha", "Zeta"), labels());

        main.findViewById(R.id.closeSearch).performClick();
        settle();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    @Test
    public void rowTapLocksAndLockIconUnlocksClearingThePopups() throws Exception {
        open(null);
        // Drains the intents sent while opening, so the next check sees only the tap.
        actions();
        tapRow("alpha");
        assertEquals("alpha locked", ShadowToast.getTextOfLatestToast());
        assertTrue(locked("org.alpha"));
        // Locking from a row tap sends a single action code, 1.
        assertEquals(Arrays.asList(1), actions());
        assertEquals("App lock ON", rowText("alpha", R.id.txt_applock));
        assertEquals("Locked apps (1)", item(4));

        // Adds both popups for alpha so the unlock can be seen clearing them.
        restoreFakePopupEntry(app, "org.alpha");
        restoreFingerPopupEntry(app, "org.alpha");
        click("alpha", R.id.applock_onoff);
        assertEquals("alpha unlocked", ShadowToast.getTextOfLatestToast());
        assertFalse(locked("org.alpha"));
        assertTrue(getFakePopupPackages(app).isEmpty());
        assertTrue(getFingerPopupPackages(app).isEmpty());
        // Unlocking sends 14 and 18 (the same codes the fake and fingerprint popup toggles send
        // below) before 1.
        assertEquals(Arrays.asList(14, 18, 1), actions());
        assertEquals("App lock OFF", rowText("alpha", R.id.txt_applock));

        // a row that its binder thread has not reached yet: the tap goes by the stored lock
        row("alpha").findViewById(R.id.applock_onoff).setTag(null);
        // The stored state says unlocked, so this tap locks again.
        tapRow("alpha");
        assertTrue(locked("org.alpha"));
    }

    @Test
    public void popupAndRotationIconsToggleTheirTablesAndTipsStopWhenAsked() throws Exception {
        open(null);
        actions();
        // Turning on a fake popup also locks the app and shows a tip titled col_filter_fake.
        click("Zeta", R.id.fake_popup);
        AlertDialog tip = latest();
        assertEquals(main.getString(R.string.col_filter_fake), title(tip));
        assertTrue(getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(locked("org.zeta"));
        assertEquals(Arrays.asList(14, 1), actions());
        // The neutral button is the choice that stops this tip, as the third click below confirms.
        tip.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        // Turning the popup off leaves the lock in place.
        click("Zeta", R.id.fake_popup);
        assertFalse(getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(locked("org.zeta"));
        // Clears the recorded dialogs so latest() can only return one shown by the next click.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        click("Zeta", R.id.fake_popup);
        assertTrue("tip never again", latest() == null || !latest().isShowing());
        actions();

        click("Sys", R.id.finger_popup);
        assertEquals(main.getString(R.string.col_filter_finger), title(latest()));
        assertTrue(getFingerPopupPackages(app).containsKey("org.sys"));
        assertTrue(locked("org.sys"));
        assertEquals(Arrays.asList(18, 1), actions());

        // Rotation lock is stored in its own table without locking the app, and it sends only code
        // 11.
        click("alpha", R.id.rotation_onoff);
        assertEquals(main.getString(R.string.col_rotation_lock), title(latest()));
        assertTrue(getRotationLockPackages(app).containsKey("org.alpha"));
        assertFalse(locked("org.alpha"));
        assertEquals(Arrays.asList(11), actions());
        assertEquals("Rotation lock ON", rowText("alpha", R.id.txt_rotation_onoff));
        click("alpha", R.id.rotation_onoff);
        assertTrue(getRotationLockPackages(app).isEmpty());
        assertEquals("Rotation lock OFF", rowText("alpha", R.id.txt_rotation_onoff));
        // The spinner count follows the table, down to "(0)".
        assertEquals("Rotation locked apps (0)", item(6));
    }

    @Test
    public void brightnessDialogRefusesLowLevelsSavesAndClears() throws Exception {
        open(null);
        click("alpha", R.id.brightness);
        AlertDialog dialog = latest();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // With nothing saved, the seek bar starts at 0 and the clear (neutral) button is hidden.
        assertEquals(0, seekBar.getProgress());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // 10 is below the minimum: saving shows msg_err_minimum, moves the bar to 40, keeps the
        // dialog open and stores nothing.
        seekBar.setProgress(10);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.msg_err_minimum), ShadowToast.getTextOfLatestToast());
        assertEquals(40, seekBar.getProgress());
        assertTrue(dialog.isShowing());
        assertTrue(getScreenFilterSettings(app).isEmpty());

        ((CheckBox) dialog.findViewById(R.id.enable_block_screen_off)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The block-screen-off checkbox is stored as 1. The force flag is stored as 0 because it
        // is not touched here.
        assertEquals("{enable_block_screen_off=1, enable_force_flag=0, filter_level=40}", filter("org.alpha"));
        assertEquals("Screen filter 40%/ON", rowText("alpha", R.id.txt_brightness));
        assertTrue(actions().contains(10));

        // Reopening loads the saved level and checkbox, and neutral now deletes the setting so the
        // row reads Default/OFF.
        click("alpha", R.id.brightness);
        dialog = latest();
        assertEquals(40, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((CheckBox) dialog.findViewById(R.id.enable_block_screen_off)).isChecked());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(getScreenFilterSettings(app).isEmpty());
        assertEquals("Screen filter Default/OFF", rowText("alpha", R.id.txt_brightness));
    }

    @Test
    public void refreshBroadcastReloadsMarksAndCounts() throws Exception {
        open(null);
        // Changes the table without going through the UI, so the row stays OFF until the refresh
        // broadcast makes the list reload.
        insertLockRecord(app, "org.sys", "Sys", false);
        assertEquals("App lock OFF", rowText("Sys", R.id.txt_applock));
        app.sendBroadcast(new Intent("com.meltevel.applock.refresh.lock.screen"));
        settle();
        assertEquals("App lock ON", rowText("Sys", R.id.txt_applock));
        assertEquals("Locked apps (1)", item(4));
    }

    @Test
    public void settingsButtonOpensSettingsRecordsTheVisitAndBackReturns() throws Exception {
        open(null);
        View button = main.findViewById(R.id.btn_setting);
        // Before the settings screen is visited, the button uses the highlighted green selector.
        assertEquals("highlighted until visited", R.drawable.selector_btn_light_green_holo,
                shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        settle();
        assertTrue(new AppPrefs(app).isSettingsVisited());
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());

        // Back replaces SettingsFragment with a new LockMgrFragment, so the list view is fetched
        // again before it is read.
        main.findViewById(R.id.btn_back).performClick();
        settle();
        assertTrue(shown() instanceof LockMgrFragment);
        assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
        button = main.findViewById(R.id.btn_setting);
        assertTrue(button.getBackground() == null
                || shadowOf(button.getBackground()).getCreatedFromResId() != R.drawable.selector_btn_light_green_holo);
        list = (ListView) main.findViewById(R.id.lock_list);
        settle();
        assertEquals(Arrays.asList("alpha", "Sys", "Zeta"), labels());
    }

    @Test
    public void backFromSettingsKeepsTheSpinnerOrTheSearchBarAsChosen() throws Exception {
        open(null);
        // A spinner filter chosen before opening settings is restored on return, and so is the
        // search bar.
        select(6);
        main.findViewById(R.id.btn_setting).performClick();
        settle();
        main.findViewById(R.id.btn_back).performClick();
        settle();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());

        select(3);
        main.findViewById(R.id.btn_setting).performClick();
        settle();
        main.findViewById(R.id.btn_back).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, spinner().getVisibility());
    }

    private android.app.Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void serviceDialogShowsWhenTheServiceIsNotRunningOrDisabledUnlessTurnedOff() throws Exception {
        open(null);
        String title = main.getString(R.string.noti_msg_lock_service_disabled);
        // Right after open, AppLockService is not among the running services, so the
        // disabled-service dialog shows.
        assertEquals(title, title(latest()));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppLockService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Once the service is reported as running and the lock is enabled, a fresh MainActivity
        // shows no dialog. Disabling the lock brings the dialog back.
        assertFalse(serviceDialogOnStart(title));
        new AppPrefs(app).setEnable(false);
        assertTrue(serviceDialogOnStart(title));
        // The neutral button turns the dialog off for later starts.
        latest().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(serviceDialogOnStart(title));
    }

    private boolean serviceDialogOnStart(String title) throws Exception {
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        // Builds a second MainActivity from scratch. settle still lays out the first activity's
        // list.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return title.equals(title(latest()));
    }

    @Test
    public void reviewAfterEightLaunchesOnlineEndsWithoutReviewAndListKeepsWorking() throws Exception {
        // adsEnabled is static and outlives this test, so it is set to true here and set back to
        // true at the end.
        MainActivity.adsEnabled = true;
        // A start count of 7 set before the password makes the main run count 8, the launch on
        // which a review is asked for.
        open(() -> new AppPrefs(app).setStartCount(7));
        assertEquals(8, new AppPrefs(app).getMainRunCount());
        assertTrue(isNetworkConnected(app));
        tapRow("Zeta");
        assertFalse("ads are off while the review flow runs", MainActivity.adsEnabled);
        assertTrue(locked("org.zeta"));
        // Nothing was started: the review flow ends without leaving the app, and the list still
        // locks and unlocks.
        assertNull(shadowOf(app).getNextStartedActivity());
        click("Zeta", R.id.applock_onoff);
        assertFalse(locked("org.zeta"));
        MainActivity.adsEnabled = true;
    }

    /**
     * Reads the first two columns of every LockedAppsDb row as "package|label", then closes the
     * database.
     */
    private List<String> lockedRows() {
        LockedAppsDb db = new LockedAppsDb(app);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.queryAll()) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(0) + "|" + cursor.getString(1));
        }
        db.close();
        return rows;
    }

    @Test
    public void tablesKeepOneRowPerAppAndRestoreFromBackupLines() throws Exception {
        LockedAppsDb locked = new LockedAppsDb(app);
        // A second insert for the same package replaces the label instead of adding a row. The
        // fake popup table also keeps one row per app.
        locked.insert("org.alpha", "alpha");
        locked.insert("org.alpha", "Alpha 2");
        assertEquals(Arrays.asList("org.alpha|Alpha 2"), lockedRows());
        restoreFakePopupEntry(app, "org.alpha");
        restoreFakePopupEntry(app, "org.alpha");
        assertEquals(1, getFakePopupPackages(app).size());
        locked.delete("org.alpha");
        deleteFakePopupEntry(app, "org.alpha");
        assertTrue(getLockedPackages(app).isEmpty());
        assertTrue(getFakePopupPackages(app).isEmpty());

        // The backup has "#" section headers, each followed by one package per line. Locked lines
        // add "|label" and may have an empty label. Screen-filter lines carry three fields after
        // the package: "55|1|0" is restored as level 55, force flag 1 and block-screen-off 0.
        File dir = new File(AppConstants.externalDir + "/data/PL");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "backup.txt"))) {
            out.write("#locked\norg.zeta|Zeta\norg.empty|\n#screenfilter\norg.zeta|55|1|0\n#rotationlock\norg.sys\n"
                    + "#fakepopup\norg.zeta\n#fingerpopup\norg.sys\n");
        }
        assertTrue(restoreSettingsFile(app, "backup.txt"));
        assertEquals(Arrays.asList("org.zeta|Zeta", "org.empty|"), lockedRows());
        assertEquals("{enable_block_screen_off=0, enable_force_flag=1, filter_level=55}", filter("org.zeta"));
        assertTrue(getRotationLockPackages(app).containsKey("org.sys"));
        assertTrue(getFakePopupPackages(app).containsKey("org.zeta"));
        assertTrue(getFingerPopupPackages(app).containsKey("org.sys"));
    }
}
