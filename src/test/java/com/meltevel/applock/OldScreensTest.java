/*
 * Runs the app's list, settings and pattern screens under Robolectric, each hosted in
 * ContentsGroupActivity by the LOCAL_ACTIVITY extra and reached through the host's
 * LocalActivityManager. Each test sets up data through AppUtils and AppPrefs, then acts on views,
 * preferences and dialogs. It reads the outcome back from those stores, from toasts, and from the
 * shadow application's queues of started activities and services. Before each test a static
 * feature-flag object is swapped for a fake, and after each test the saved one is put back.
 */
package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.meltevel.applock.model.AppListItem;
import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/** The other version's screens, started as ContentsGroupActivity starts them (LOCAL_ACTIVITY 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * The one application every helper uses; started activities and services queue up on its
     * shadow, so each test reads them in start order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Object sandboxFlags;

    /** LocalActivityManager's launches make an SDK-sandbox check that Robolectric lacks; its flag turns it off. */
    @Before
    public void turnOffTheSandboxActivityCheck() {
        // Read through reflection because the field is static and private; the value is kept in
        // the field above before anything is replaced.
        sandboxFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // The fake is built from the saved object, and only
        // FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT is set on it, to false.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl((FeatureFlags) sandboxFlags);
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    @After
    public void restoreTheSandboxFlags() {
        // Undoes the swap made before the test, whatever the test's outcome.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", sandboxFlags);
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the child chosen by the
     * extra is already running when this returns. Callers keep the controller when they need to
     * pause and resume the host later.
     */
    private ActivityController<ContentsGroupActivity> group(int child) {
        return Robolectric.buildActivity(ContentsGroupActivity.class,
                new Intent(app, ContentsGroupActivity.class).putExtra("LOCAL_ACTIVITY", child)).setup();
    }

    /**
     * Whatever child the manager shows now; after each navigation it changes, so tests call this
     * again rather than keep the result.
     */
    private static Activity child(ContentsGroupActivity group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Asserts that the host consumed the key. That holds even on the top child ("3"), where back
     * neither moves nor finishes the group.
     */
    private void back(ContentsGroupActivity group) {
        assertTrue(group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /**
     * Takes only the oldest queued service start, so earlier starts must be drained first. It
     * returns the action extra (-1 if absent) when the start targets AppLockService, else -2, so a
     * wrong target fails with its own value.
     */
    private int nextServiceAction() {
        Intent service = shadowOf(app).getNextStartedService();
        return AppLockService.class.getName().equals(service.getComponent().getClassName()) ? service.getIntExtra("action", -1) : -2;
    }

    /**
     * Calls the preference's click listener directly instead of going through the preference
     * screen.
     */
    private static void click(Preference pref) {
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    /**
     * Encodes a 96x96 PNG in memory and registers it as the content behind the uri. It then checks
     * that the activity's last request for a result was ACTION_PICK and answers it with RESULT_OK
     * and the uri, so the activity must have asked for the gallery before this is called.
     */
    private void pickImage(SettingsActivity settings, String uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", out);
        // The supplier opens a fresh stream on each call, so the code under test can read the
        // image more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri),
                () -> new ByteArrayInputStream(out.toByteArray()));
        // The shadow returns the request together with its request code, and receiveResult routes
        // the answer back by matching this intent.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void groupShowsTheChildOfItsExtraAndBackWalksUp() {
        // Extra 3 shows SettingsActivity under the id "3".
        ContentsGroupActivity group = group(3).get();
        assertTrue(child(group) instanceof SettingsActivity);
        // Robolectric's getParent() ignores the parent that LocalActivityManager gave the child
        shadowOf(child(group)).setParent(group);
        // Clicking "pattern" puts ChooseLockPatternExampleActivity under the id "5".
        click(((SettingsActivity) child(group)).findPreference("pattern"));
        assertEquals("5", group.getLocalActivityManager().getCurrentId());
        assertTrue(child(group) instanceof ChooseLockPatternExampleActivity);
        // The test starts id "6" itself to add a third level. The first back then shows that the
        // group steps from 6 to 5, not straight to the settings.
        group.getLocalActivityManager().startActivity("6", new Intent(group, ChooseLockPatternExampleActivity.class));
        back(group);
        assertEquals("5", group.getLocalActivityManager().getCurrentId());
        assertTrue(child(group) instanceof ChooseLockPatternExampleActivity);
        back(group);
        assertEquals("3", group.getLocalActivityManager().getCurrentId());
        assertTrue(child(group) instanceof SettingsActivity);
        // No TabActivity above it: back on 3 stays there and keeps the group.
        back(group);
        assertEquals("3", group.getLocalActivityManager().getCurrentId());
        assertFalse(group.isFinishing());
    }

    @Test
    public void protectedGridReloadsOpensAndDeletesAfterConfirmation() {
        // Two launchable apps, but only Notes gets a lock record, so the grid of locked apps
        // starts with one tile.
        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        AppLauncher.installLaunchableApp("com.example.camera", "Camera");
        AppUtils.insertLockRecord(app, "com.example.notes", "Notes", false);
        ActivityController<ContentsGroupActivity> controller = group(1);
        ProtectedListActivity list = (ProtectedListActivity) child(controller.get());
        GridView grid = (GridView) list.findViewById(R.id.appsGrid);
        assertEquals(1, grid.getAdapter().getCount());

        AppUtils.insertLockRecord(app, "com.example.camera", "Camera", false);
        // Camera is locked after the screen was built; the count of 2 after pause and resume shows
        // that the grid reloads on resume.
        controller.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());

        // The grid's order is not assumed: Notes is found by package among the two items.
        int notes = "com.example.notes".equals(ProtectedAppsAdapter.packageOf(grid.getAdapter().getItem(0))) ? 0 : 1;
        // Clicking the tile must start an activity of the locked app's own package.
        grid.performItemClick(grid.getAdapter().getView(notes, null, grid), notes, notes);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.notes", opened.getComponent().getPackageName());

        // Cancel keeps the lock; OK removes it and tells the service.
        list.selectedPosition = notes;
        // The position a long-press would set is written directly. Menu item 1 must be handled
        // (true) and must show a confirmation instead of unlocking at once.
        assertTrue(list.onContextItemSelected(new RoboMenuItem(1)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A dialog button's listener is delivered through the main looper, so it runs only after
        // idling; the same holds after each button click below.
        ShadowLooper.idleMainLooper();
        assertTrue(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
        list.selectedPosition = notes;
        // The reference taken from the first selection is clicked again, so this relies on the
        // second selection showing the same dialog object.
        list.onContextItemSelected(new RoboMenuItem(1));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
        assertEquals(1, grid.getAdapter().getCount());
        // After OK, the lock is gone, the grid is down to Camera, and AppLockService got a start
        // with action 1.
        assertEquals(1, nextServiceAction());
    }

    private AvailableListActivity availableList() {
        AvailableListActivity list = (AvailableListActivity) child(group(2).get());
        // Polls up to 100 times with 50 ms pauses, about 5 s in all, idling the main looper each
        // round so the loader's posted result can set the adapter.
        for (int n = 0; n < 100 && list.adapter == null; n++) { // AppLoaderThread runs off the main thread
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(list.adapter);
        return list;
    }

    /**
     * Returns the first AlertDialog that is still showing and whose message equals the text, or
     * null. Dialogs without a message are skipped before the comparison.
     */
    private static AlertDialog shownAlert(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * A linear search over the adapter; an absent package fails the test with its name instead of
     * giving a bad index.
     */
    private static int positionOf(AvailableListActivity list, String pkg) {
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (pkg.equals(((AppListItem) list.adapter.getItem(i)).packageName)) {
                return i;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    @Test
    public void availableListTogglesLocksAndSavesTheBrightnessOfAnApp() {
        // Set before the list opens so that, unlike the next test, no dialog_buy_app_msg2 alert
        // appears over it.
        new AppPrefs(app).setTempLong48Now();
        AppLauncher.installLaunchableApp("com.example.notes", "Notes");
        AvailableListActivity list = availableList();
        assertNull(shownAlert(list.getString(R.string.dialog_buy_app_msg2)));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the loading dialog ended
        ListView listView = list.getListView();
        int pos = positionOf(list, "com.example.notes");
        // The adapter builds one row, and its tag holds the view holder. The same row is clicked
        // twice so the holder's label and icons show each toggle.
        View row = list.adapter.getView(pos, null, listView);
        AppItemViewHolder holder = (AppItemViewHolder) row.getTag();

        // The first click locks Notes, labels the row "ON" and starts AppLockService with action
        // 1.
        listView.performItemClick(row, pos, pos);
        assertTrue(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
        assertEquals(list.getString(R.string.col_applock) + " ON", holder.lockLabel.getText().toString());
        assertEquals(1, nextServiceAction());

        holder.alertIcon.performClick();
        assertTrue(AppUtils.getFakePopupPackages(app).containsKey("com.example.notes"));
        holder.fingerIcon.performClick();
        assertTrue(AppUtils.loadFingerFlags(app).containsKey("com.example.notes"));
        // Unlocking also clears the alert and finger popups.
        listView.performItemClick(row, pos, pos);
        assertFalse(AppUtils.getLockedPackages(app).containsKey("com.example.notes"));
        assertFalse(AppUtils.getFakePopupPackages(app).containsKey("com.example.notes"));
        assertFalse(AppUtils.loadFingerFlags(app).containsKey("com.example.notes"));

        holder.brightnessIcon.performClick();
        Dialog dialog = list.brightnessDialog;
        // Init is disabled while nothing is saved for the app; after a save, the reopened dialog
        // enables it.
        assertFalse(dialog.findViewById(R.id.btn_init).isEnabled());
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setProgress(10);
        dialog.findViewById(R.id.btn_ok).performClick();
        // A progress of 10 is refused: a toast names the minimum, the seek bar is set back to 40
        // and the dialog stays open.
        assertEquals(list.getString(R.string.msg_err_minimum), ShadowToast.getTextOfLatestToast());
        assertEquals(40, seekBar.getProgress());
        assertTrue(dialog.isShowing());
        seekBar.setProgress(55);
        ((CheckBox) dialog.findViewById(R.id.enable_force_brightness)).setChecked(true);
        // Drains every queued service start so the next read sees only the one caused by OK.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        HashMap saved = (HashMap) AppUtils.getScreenFilterSettings(app).get("com.example.notes");
        // The level and the force flag are stored as strings, "55" and "1" for a checked box.
        assertEquals("55", saved.get("filter_level"));
        assertEquals("1", saved.get("enable_force_flag"));
        assertEquals(10, nextServiceAction());

        // Reopened, it shows the saved row; Init deletes it.
        holder.brightnessIcon.performClick();
        assertEquals(55, ((SeekBar) list.brightnessDialog.findViewById(R.id.seekBar)).getProgress());
        list.brightnessDialog.findViewById(R.id.btn_init).performClick();
        assertFalse(AppUtils.getScreenFilterSettings(app).containsKey("com.example.notes"));
    }

    @Test
    public void availableListIndicatorTrialAndBuyDialogs() {
        // Trial never started: the expiry dialog shows over the list, which still loads.
        AppLauncher.installLaunchableApp("com.example.moth", "\ub098\ube44");
        AvailableListActivity list = availableList();
        // Without the trial setup of the previous test, the expiry alert shows, and the list still
        // gets its adapter.
        assertNotNull(shownAlert(list.getString(R.string.dialog_buy_app_msg2)));

        // A Hangul name shows its initial consonant while scrolling; it hides 300 ms later.
        int pos = positionOf(list, "com.example.moth");
        // Reports Notes' row as the first visible one, with one visible row out of the adapter's
        // total.
        list.onScroll(list.getListView(), pos, 1, list.adapter.getCount());
        assertEquals(View.VISIBLE, list.positionIndicator.getVisibility());
        assertEquals("\u3134", list.positionIndicator.getText().toString());
        // Idling 400 ms passes the 300 ms hide delay.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, list.positionIndicator.getVisibility());

        // Dialog id 1 is the buy dialog; its OK button starts an ACTION_VIEW whose data ends in
        // this app's id.
        list.showDialog(1);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.dialog_buy_app_msg), shadowOf(buy).getMessage().toString());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().endsWith("id=com.meltevel.applock"));
    }

    @Test
    public void settingsChangesThePasswordAndTheScreenFilter() {
        SettingsActivity settings = (SettingsActivity) child(group(3).get());
        AppPrefs prefs = new AppPrefs(app);
        // Stored first so the test can see that the dialog fills its first field with the current
        // password.
        prefs.setPassword("7777");

        click(settings.findPreference("pwd"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("7777", ((EditText) dialog.findViewById(R.id.pwd1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.pwd1)).setText("1234");
        ((EditText) dialog.findViewById(R.id.pwd2)).setText("4321");
        // The fields differ, so a toast reports the mismatch and the stored password stays "7777".
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(settings.getString(R.string.msg_password_notmatch), ShadowToast.getTextOfLatestToast());
        assertEquals("7777", prefs.getPassword());
        ((EditText) dialog.findViewById(R.id.pwd2)).setText("1234");
        // Matching fields store the new password and close the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("1234", prefs.getPassword());
        assertFalse(dialog.isShowing());

        click(settings.findPreference("screen_filter"));
        Dialog filter = settings.brightnessDialog;
        SeekBar seekBar = (SeekBar) filter.findViewById(R.id.seekBar);
        CheckBox toAll = (CheckBox) filter.findViewById(R.id.enable_screen_filter_to_all);
        CheckBox toSome = (CheckBox) filter.findViewById(R.id.enable_screen_filter_to_some);
        // The seek bar stays disabled until a force option is checked.
        assertFalse(seekBar.isEnabled());
        // Checking a box writes its preference at once; no OK is pressed in this part.
        toAll.setChecked(true);
        assertTrue(prefs.isScreenFilterForceToAll());
        assertTrue(seekBar.isEnabled());
        // The two options exclude each other: checking "some" unchecks "all" and clears its
        // preference.
        toSome.setChecked(true);
        assertFalse(toAll.isChecked());
        assertTrue(prefs.isScreenFilterForceToSome());
        assertFalse(prefs.isScreenFilterForceToAll());
    }

    @Test
    public void settingsStoresThePickedWallpaperAndLockIcon() throws Exception {
        // Started alone, so that Robolectric hands the gallery's results to it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppPrefs prefs = new AppPrefs(app);

        ListPreference choice = (ListPreference) settings.findPreference("choose_wallpaper");
        // The listener returns false, so the ListPreference does not store "2" itself. It shows an
        // alert whose OK opens the gallery, and the pick then writes wallpaper.jpg and w1.jpg and
        // stores choice 2.
        assertFalse(choice.getOnPreferenceChangeListener().onPreferenceChange(choice, "2"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pickImage(settings, "content://media/external/images/1");
        assertTrue(new File(settings.getFilesDir(), "wallpaper.jpg").length() > 0);
        assertTrue(new File(settings.getFilesDir(), "w1.jpg").length() > 0);
        assertEquals(2, prefs.getWallpaperChoice());

        // The custom icon option: a square image is kept.
        settings.showFaceIconDialog();
        // radio10 opens the gallery; the picked 96x96 image is square, so it is saved as
        // cust_lockicon.jpg and the dialog closes.
        settings.faceIconDialog.findViewById(R.id.radio10).performClick();
        pickImage(settings, "content://media/external/images/2");
        // Both sides go through File so that the path strings are compared in the same form.
        assertEquals(new File(settings.getFilesDir(), "cust_lockicon.jpg").getPath(), new File(prefs.getLockIcon()).getPath());
        assertFalse(settings.faceIconDialog.isShowing());

        // Recreated while the gallery was open: the icon is stored all the same.
        SettingsActivity recreated = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Request code 2 is delivered to a new activity that never asked for it; the saved toast
        // shows the icon is still stored.
        shadowOf(recreated).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/2")));
        assertEquals(app.getString(R.string.msg_saved2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outgoingCallOptionNeedsTheDevicesOwnNumber() {
        SettingsActivity noPermission = (SettingsActivity) child(group(3).get());
        // Without READ_PHONE_STATE the outgoing-call option is left out.
        assertNull(noPermission.findPreference("lock_outgoing"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A line number made of a space, dash and space, with no digits, still leaves the option
        // out.
        shadowOf(tm).setLine1Number(" - ");
        assertNull(Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("lock_outgoing"));
        // A number with digits makes the option appear.
        shadowOf(tm).setLine1Number("+1 (555) 010-0199");
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("lock_outgoing"));
    }
}
