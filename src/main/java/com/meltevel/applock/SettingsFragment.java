/*
 * Builds the app-lock settings screen from a preference XML and connects each entry to the stored
 * preferences (AppPrefs), the lock service helpers in AppUtils, and a set of custom dialogs.
 * onCreate caches preference objects, removes entries the device or build does not support, and
 * attaches per-entry listeners. onStart then resyncs the checkboxes with live state and calls
 * updatePasswordTypeUi, which swaps the sub-entries for the current password type in and out of
 * one category. The password, hint, backup, brightness, time-schedule and Wi-Fi dialogs read
 * settings when opened and write them back on OK or on each change. Two broadcast receivers
 * registered at the end of onCreate keep the enable toggle and the Wi-Fi label current until
 * onDestroy unregisters them.
 */
package com.meltevel.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.meltevel.applock.model.DaySchedule;
import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;
import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppHelper;
import com.meltevel.applock.util.AppLogger;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.BuildFlavor;
import com.meltevel.applock.util.ClickCallback;
import com.meltevel.applock.util.DateTextUtil;
import com.meltevel.applock.util.DeviceAdminReceiver;
import com.meltevel.applock.util.DialogCallback;
import com.meltevel.applock.util.DialogHelper;
import com.meltevel.applock.util.NetworkStateUtils;
import com.meltevel.applock.util.PreferenceBaseFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The interface methods implemented here are empty or simply return true. The real handling lives
 * in the anonymous listeners that onCreate attaches to individual preferences, so a new setting
 * needs its own listener there rather than a branch in onPreferenceChange.
 */
public class SettingsFragment extends PreferenceBaseFragment implements PreferenceBaseFragment.PreferenceScreenListener
        , OnPreferenceChangeListener, OnPreferenceClickListener {
    /**
     * Assigned from getActivity() in onCreate and used as the Context for every dialog, toast,
     * receiver and helper call. All of those therefore depend on onCreate having run first.
     */
    public Activity activity = null;
    private Handler mHandler = new Handler();
    private CheckBoxPreference enablePref;
    private CheckBoxPreference screenManagerPref;
    /**
     * The admin component and the policy manager are resolved once in onCreate. onStart reads them
     * to set the device_admin checkbox from the real admin state.
     */
    private ComponentName adminComponent = null;
    private DevicePolicyManager devicePolicyManager = null;
    private CheckBoxPreference deviceAdminPref;
    private CheckBoxPreference autoLoginPref;
    private CheckBoxPreference randomKeypadPref;
    private CheckBoxPreference keypadHapticPref;
    private CheckBoxPreference gesturePathPref;
    private CheckBoxPreference vibraPref;
    private AppPrefs settings;

    /**
     * These references are taken in onCreate, while every entry is still attached to its category.
     * updatePasswordTypeUi removes some of them and later has to add the same objects back, which
     * it can only do through these fields.
     */
    private PreferenceScreen passwordScreen;
    private Preference patternPref;
    private CheckBoxPreference drawPathPref;
    private Preference gestureRegisterPref;
    private Preference gestureAccuracyPref;
    private Preference wifiBasePref;
    private Preference timeBasePref;

    private CheckBoxPreference homeScreenLockPref;
    private PatternChecker patternStore = null;

    /**
     * Each show method creates a new Dialog and stores it here. updateBrightnessLabel and
     * updateScreenFilterLabel look up their views in brightnessDialog, and
     * updateConnectedWifiLabel checks wifiBaseDialog for null before touching it.
     */
    private Dialog wifiBaseDialog;
    private Dialog brightnessDialog;
    private Dialog timeBaseDialog;

    /**
     * Both receivers are kept as fields so onDestroy can unregister exactly the instances that
     * registerReceivers created.
     */
    private BroadcastReceiver onOffReceiver;
    private BroadcastReceiver wifiConnReceiver;

    /**
     * <pre>
     *     pwd1 : 설정할 패스워드
     *     pwd2 : 확인 패스워드
     * </pre>
     *
     * @param num true for a numeric password, false for a text password
     */
    private void showPasswordDialog(boolean num) {
        // The type is held as the same string codes the settings store: "1" for numeric and "3"
        // for text. That lets the OK callback compare it directly when deciding what to save.
        String type = "1";
        if (num)
            type = "1";
        else
            type = "3";

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_setting_password, null);
        final EditText pwd1 = (EditText) view.findViewById(R.id.pwd1);
        final EditText pwd2 = (EditText) view.findViewById(R.id.pwd2);

        // In numeric mode the stored password is prefilled unless it equals the literal 7777, in
        // which case the first box is left empty. Text mode always prefills the stored text
        // password. Both boxes get the matching input type, so the keyboard and the masking agree.
        if (type.equals("1")) {
            if (!settings.getPassword().equals("7777"))
                pwd1.setText(settings.getPassword());
            pwd1.setInputType(InputType.TYPE_CLASS_NUMBER);
            pwd2.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type.equals("3")) {
            pwd1.setText(settings.getTextPwd());
            pwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Moves the cursor to the end of any prefilled text. Concatenating with "" turns the
        // Editable into a String whose length is the caret position.
        pwd1.setSelection(("" + pwd1.getText()).length());
        // The keyboard is requested only in portrait. The request is posted 300 ms later rather
        // than made at once, so it runs after the dialog's view has been attached.
        if (!AppUtils.isLandscape(activity)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(pwd1, 0);
                }
            }, 300);
        }

        // A final copy of the type is needed because the anonymous callback below captures it.
        final String pwdType = type;
        DialogCallback okClicked = new DialogCallback() {

            @Override
            public void onDialogDismissed(Dialog dialog) {
                EditText pwd1 = (EditText) view.findViewById(R.id.pwd1);
                EditText pwd2 = (EditText) view.findViewById(R.id.pwd2);
                String passwordTxt = pwd1.getText().toString();
                String passwordTxt2 = pwd2.getText().toString();
                if ("".equals(passwordTxt)) {
                    Toast.makeText(activity, getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT)
                            .show();
                    pwd1.requestFocus();
                } else {
                    if ("".equals(passwordTxt2)) {
                        Toast.makeText(activity, getResources().getString(R.string.msg_required),
                                Toast.LENGTH_SHORT).show();
                        pwd2.requestFocus();
                        return;
                    }
                    if (!passwordTxt.equals(passwordTxt2)) {
                        Toast.makeText(activity, getResources().getString(R.string.msg_password_notmatch),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The numeric branch writes only the password and leaves the stored type
                        // alone. The text branch also sets the type to "3" and refreshes the UI,
                        // because the pwd_type listener opens this dialog to obtain a text
                        // password before that type may be selected.
                        if (pwdType.equals("1")) {
                            settings.setPassword(passwordTxt);
                        } else if (pwdType.equals("3")) {
                            settings.setPwdType("3");
                            settings.setTextPwd(passwordTxt);
                            updatePasswordTypeUi();
                        }
                    }

                    AppUtils.showResToastShort(activity, R.string.msg_saved, true);

                    // After a successful save the user is prompted for a recovery email whenever
                    // none is stored yet.
                    if ("".equals(settings.getRecoveryEmail())) {
                        DialogHelper.showEmailRecoverDialog(activity);
                    }
                    dialog.dismiss();
                }
            }
        };

        DialogCallback cancelClicked = new DialogCallback() {

            @Override
            public void onDialogDismissed(Dialog dialog) {
            }
        };

        // The helper takes the cancel callback before the OK callback. Swapping them would save on
        // cancel.
        DialogHelper.showCustomDialogWithCancel(
                activity, getString(R.string.pref_password), view,
                cancelClicked, okClicked);
    }

    /**
     * Writes the value as a percentage label, for example 55 becomes "55%". This needs
     * brightnessDialog to exist with its content view already set.
     */
    private void updateBrightnessLabel(int progressVal) {
        TextView brightness_level = (TextView) brightnessDialog.findViewById(R.id.txt_brightness_level);
        brightness_level.setText(progressVal + "%");
    }

    /**
     * Substitutes the percentage into the msg_disable_screenfilter_strength text through
     * DateTextUtil.replaceArgs.
     */
    private void updateScreenFilterLabel(int progressVal) {
        TextView screenfilter_desc = (TextView) brightnessDialog
                .findViewById(R.id.txt_disable_screenfilter_strength_level);
        screenfilter_desc.setText(DateTextUtil.replaceArgs("" + getText(R.string.msg_disable_screenfilter_strength)
                , progressVal + "%"));
    }

    // Shows only the preferences that belong to the current password type.
    @SuppressLint("NewApi")
    private void updatePasswordTypeUi() {
        // Called from onStart, from the pwd_type listener after a type change, and after a text
        // password is saved. For the current type it adds the cached entries that belong to it and
        // removes those of the other types. The category therefore always shows a single type's
        // options whatever it held before.
        String currentType = settings.getPasswordType();
        PreferenceCategory passwordTypeScreen = (PreferenceCategory) findPref(
                "pref_cate_pwd_type_sub");

        // Number or text password
        if (currentType.equals("1")
                || currentType.equals("3")) {
            passwordTypeScreen.addPreference(passwordScreen);
            passwordTypeScreen.addPreference(autoLoginPref);
            passwordTypeScreen.addPreference(vibraPref);

            removePatternSettings();
            removeGestureSettings();

            // The keypad options belong to the number keypad only, not to the text password.
            if (currentType.equals("1") && settings.getKeypadType(activity) == 0) {
                // Adding back entries that were removed earlier relies on the cached fields from
                // onCreate. This branch is reached only for type "1" with keypad type 0.
                passwordTypeScreen.addPreference(randomKeypadPref);
                passwordTypeScreen.addPreference(keypadHapticPref);
            } else {
                // Any exception from these removals is ignored, so the rest of the screen update
                // still runs.
                try {
                    PreferenceCategory passwordTypeScreen2 = (PreferenceCategory) findPref(
                            "pref_cate_pwd_type_sub");
                    passwordTypeScreen2.removePreference(findPref("use_random_keypad"));
                    passwordTypeScreen2.removePreference(findPref("use_keypad_haptic"));
                } catch (Exception e) {
                }
            }

        }
        // Pattern
        else if (currentType.equals("2")) {
            passwordTypeScreen.addPreference(patternPref);
            passwordTypeScreen.addPreference(drawPathPref);
            passwordTypeScreen.addPreference(vibraPref);

            removePasswordSettings();
            removeGestureSettings();
        }
        // Gesture
        else if (currentType.equals("4")) {
            passwordTypeScreen.addPreference(gestureRegisterPref);
            passwordTypeScreen.addPreference(gestureAccuracyPref);
            passwordTypeScreen.addPreference(gesturePathPref);
            // A gesture password drops the vibration option, which the number, text and pattern
            // branches add. Any failure while removing it is ignored.
            try {
                passwordTypeScreen.removePreference(findPref("use_vibra"));
            } catch (Exception e) {
            }

            removePatternSettings();
            removePasswordSettings();

        }

        // Set pwd_type icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Maps the type code to a theme attribute, then resolveAttribute turns that attribute
            // into the drawable resource of the active theme. A type outside "1" to "4" leaves the
            // value at -1.
            int iconResId = -1;
            if (currentType.equals("3"))
                iconResId = R.attr.img_pwd_text;
            else if (currentType.equals("1"))
                iconResId = R.attr.img_pwd_num;
            else if (currentType.equals("4"))
                iconResId = R.attr.img_pwd_gesture;
            else if (currentType.equals("2"))
                iconResId = R.attr.img_pwd_pattern;

            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(iconResId, typedValue, true);

            Preference pref = findPref("pwd_type");
            pref.setIcon(typedValue.resourceId);
        }
    }

    /**
     * All three removals share one try block. If one of them throws, the later ones in the block
     * are skipped and the exception is dropped.
     */
    private void removeGestureSettings() {
        PreferenceCategory passwordTypeScreen = (PreferenceCategory) findPref(
                "pref_cate_pwd_type_sub");
        try {
            passwordTypeScreen.removePreference(findPref("gesture_register"));
            passwordTypeScreen.removePreference(findPref("gesture_accurary"));
            passwordTypeScreen.removePreference(findPref("use_gesture_path"));
        } catch (Exception e) {
        }
    }

    /**
     * The same pattern applies here, except that the exception is printed instead of dropped.
     */
    private void removePatternSettings() {
        final PreferenceCategory passwordTypeScreen = (PreferenceCategory) findPref(
                "pref_cate_pwd_type_sub");
        try {
            passwordTypeScreen.removePreference(findPref("use_draw_path"));
            passwordTypeScreen.removePreference(findPref("pattern"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the four numeric/text entries. A pattern or gesture type calls this so that only its
     * own entries remain.
     */
    private void removePasswordSettings() {
        final PreferenceCategory passwordTypeScreen = (PreferenceCategory) findPref(
                "pref_cate_pwd_type_sub");
        try {
            passwordTypeScreen.removePreference(findPref("pwd"));
            passwordTypeScreen.removePreference(findPref("auto_login"));
            passwordTypeScreen.removePreference(findPref("use_random_keypad"));
            passwordTypeScreen.removePreference(findPref("use_keypad_haptic"));
        } catch (Exception e) {
        }

    }

    /**
     * Asks for a backup name, prefilled with today's date from DateTextUtil.formatDateOnly, and
     * exports the settings under that name.
     */
    private void showBackupDialog() {
        final Dialog backupDialog = new Dialog(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View layout = layoutInflater.inflate(
                R.layout.dialog_setting_backup, null);

        String dateString = DateTextUtil.formatDateOnly(System.currentTimeMillis());
        final EditText backupName = (EditText) layout.findViewById(R.id.backup_name);
        backupName.setText(dateString);

        layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // exportSettingsFile reports success as a boolean. On success the restore list is
                // re-read from storage, so the new backup can be picked at once without reopening
                // the screen.
                if (AppUtils.exportSettingsFile(activity, backupName.getText().toString())) {
                    String[] backupFiles = AppUtils.listSettingsFiles();
                    ListPreference restore = (ListPreference) findPref("restore");
                    restore.setEntries(backupFiles);
                    restore.setEntryValues(backupFiles);

                    Toast.makeText(activity, getResources().getString(R.string.pref_backup_success), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.pref_backup_fail), Toast.LENGTH_SHORT)
                            .show();
                }
                backupDialog.dismiss();
            }
        });

        layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backupDialog.dismiss();
            }
        });

        backupDialog.setTitle(getResources().getString(R.string.pref_backup));
        backupDialog.setContentView(layout);
        backupDialog.show();
    }

    private void showBrightnessDialog() {
        // The stored values are read once into final locals. The listeners below compare against
        // this snapshot, not against the live settings.
        brightnessDialog = new Dialog(activity);
        final int brightness = settings.getScreenFilterLevel();
        final int screenFilterLevel = settings.getScreenFilterStrength();
        final boolean keepScreenOn = settings.isKeepScreenOn();
        final boolean keepRotationOff = settings.isBlockScreenRotation();
        final boolean screenFilterToAll = settings.isScreenFilterForceToAll();
        final boolean screenFilterToSome = settings.isScreenFilterForceToSome();

        brightnessDialog.setContentView(R.layout.dialog_setting_brightness);
        brightnessDialog.setTitle(getResources().getString(
                R.string.msg_brightness_title).toString());

        // The labels are set directly as well, so they are correct even when setProgress does not
        // change the bar's value and so fires no onProgressChanged.
        updateBrightnessLabel(brightness);
        updateScreenFilterLabel(screenFilterLevel);

        final SeekBar brightnessSeekbar = (SeekBar) brightnessDialog.findViewById(R.id.seekBar);
        // The listener is attached before setProgress, so the programmatic set refreshes the label
        // through onProgressChanged. The value is written back only in onStopTrackingTouch, which
        // runs only on a user drag.
        brightnessSeekbar.setOnSeekBarChangeListener(brightnessListener);
        brightnessSeekbar.setProgress(brightness);

        final SeekBar screenFilterSeekbar = (SeekBar) brightnessDialog.findViewById(R.id.seekBar_disableScreenFilter);
        screenFilterSeekbar.setOnSeekBarChangeListener(screenFilterListener);
        screenFilterSeekbar.setProgress(screenFilterLevel);

        final CheckBox enableScreenFilterAll = (CheckBox) brightnessDialog.findViewById(R.id.enable_screen_filter_to_all);
        final CheckBox enableScreenFilterSome = (CheckBox) brightnessDialog.findViewById(R.id.enable_screen_filter_to_some);
        final CheckBox enableBlockScreenOff = (CheckBox) brightnessDialog.findViewById(R.id.enable_block_screen_off);
        final CheckBox enableBlockScreenRotation = (CheckBox) brightnessDialog.findViewById(R.id.enable_block_rotation);
        final TextView enableBlockScreenOffTxt = (TextView) brightnessDialog.findViewById(R.id.enable_block_screen_off_txt);
        final TextView enableBlockScreenRotationTxt = (TextView) brightnessDialog.findViewById(R.id.enable_block_rotation_txt);

        // The initial checked state is applied before the listener is attached, so restoring the
        // state writes nothing and triggers no cascade.
        if (keepScreenOn) {
            enableBlockScreenOff.setChecked(true);
        }

        enableBlockScreenOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setKeepScreenOn(isChecked);
                // Turning keep-screen-on on moves the bar to 100 when the level at dialog open was
                // 40. If the "some" filter is not checked it also checks the "all" filter, whose
                // own listener then saves that flag and enables the controls.
                if (isChecked) {
                    if (brightness == 40)
                        brightnessSeekbar.setProgress(100);
                    if (!enableScreenFilterSome.isChecked())
                        enableScreenFilterAll.setChecked(true);
                }
            }

        });

        if (keepRotationOff) {
            enableBlockScreenRotation.setChecked(true);
        }
        enableBlockScreenRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setBlockScreenRotation(isChecked);
            }
        });

        if (screenFilterToAll) {
            enableScreenFilterAll.setChecked(true);
        }

        // "All" and "some" are mutually exclusive. Checking one unchecks the other, and the
        // brightness bar and block options stay enabled only while at least one of them is
        // checked.
        enableScreenFilterAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setScreenFilterForceToAll(isChecked);
                if (isChecked) {
                    enableScreenFilterSome.setChecked(false);
                    brightnessSeekbar.setEnabled(true);
                    enableBlockScreenRotation.setEnabled(true);
                    enableBlockScreenOff.setEnabled(true);
                    enableBlockScreenOffTxt.setEnabled(true);
                    enableBlockScreenRotationTxt.setEnabled(true);
                } else if (!enableScreenFilterAll.isChecked()
                        && !enableScreenFilterSome.isChecked()) {
                    brightnessSeekbar.setEnabled(false);
                    enableBlockScreenRotation.setEnabled(false);
                    enableBlockScreenOff.setEnabled(false);
                    enableBlockScreenOffTxt.setEnabled(false);
                    enableBlockScreenRotationTxt.setEnabled(false);
                }
            }
        });

        if (screenFilterToSome) {
            enableScreenFilterSome.setChecked(true);
        }

        enableScreenFilterSome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setScreenFilterForceToSome(isChecked);
                if (isChecked) {
                    enableScreenFilterAll.setChecked(false);
                    brightnessSeekbar.setEnabled(true);
                    enableBlockScreenRotation.setEnabled(true);
                    enableBlockScreenOff.setEnabled(true);
                    enableBlockScreenOffTxt.setEnabled(true);
                    enableBlockScreenRotationTxt.setEnabled(true);
                } else if (!enableScreenFilterAll.isChecked()
                        && !enableScreenFilterSome.isChecked()) {
                    brightnessSeekbar.setEnabled(false);
                    enableBlockScreenRotation.setEnabled(false);
                    enableBlockScreenOff.setEnabled(false);
                    enableBlockScreenOffTxt.setEnabled(false);
                    enableBlockScreenRotationTxt.setEnabled(false);
                }
            }
        });

        View close = brightnessDialog.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                brightnessDialog.dismiss();
            }
        });

        // This final pass sets the initial enabled state, because the listeners above were not
        // called while the saved states were restored.
        if (!enableScreenFilterAll.isChecked() && !enableScreenFilterSome.isChecked()) {
            brightnessSeekbar.setEnabled(false);
            enableBlockScreenRotation.setEnabled(false);
            enableBlockScreenOff.setEnabled(false);
            enableBlockScreenOffTxt.setEnabled(false);
            enableBlockScreenRotationTxt.setEnabled(false);
        }

        brightnessDialog.show();
    }

    /**
     * Edits the password-recovery question and answer.
     */
    private void showPasswordHintDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_setting_password_find, null);
        // The question box stays empty when the stored question equals the
        // pref_password_find_hint_dialog_summary string. Any other stored question is shown for
        // editing.
        if (!settings.getQuestion(activity).equals(getResources().getString(R.string.pref_password_find_hint_dialog_summary))) {
            EditText question = (EditText) view.findViewById(R.id.hint_question);
            question.setText(settings.getQuestion(activity));
        }

        EditText answer = (EditText) view.findViewById(R.id.hint_answer);
        answer.setText(settings.getAnswer(activity));

        DialogCallback okClicked = new DialogCallback() {

            @Override
            public void onDialogDismissed(Dialog dialog) {
                // Both fields are required. An empty field shows msg_required, takes focus and
                // returns before saving, so the dialog stays open.
                EditText hint_question = (EditText) view.findViewById(R.id.hint_question);
                String questionText = hint_question.getText().toString();
                if ("".equals(questionText)) {
                    Toast.makeText(activity, getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT)
                            .show();
                    hint_question.requestFocus();
                    return;
                }

                EditText hint_answer = (EditText) view.findViewById(R.id.hint_answer);
                String answerText = hint_answer.getText().toString();
                if ("".equals(answerText)) {
                    Toast.makeText(activity, getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT)
                            .show();
                    hint_answer.requestFocus();
                    return;
                }

                settings.setQuestion(questionText);
                settings.setAnswer(answerText);

                AppUtils.showResToastShort(activity, R.string.msg_saved, true);
                dialog.dismiss();
            }
        };
        DialogCallback cancelClicked = new DialogCallback() {
            @Override
            public void onDialogDismissed(Dialog dialog) {
                dialog.dismiss();
            }
        };
        DialogHelper.showCustomDialogWithCancel(
                activity, activity.getString(R.string.pref_password_find_hint), view,
                cancelClicked, okClicked);
    }

    private void showTimeBaseDialog() {
        timeBaseDialog = new Dialog(activity);
        timeBaseDialog.setContentView(R.layout.dialog_setting_time_base);
        timeBaseDialog.setTitle(getResources().getString(R.string.pref_time_base).toString());

        // Each day is stored as "Y|N,start,end"; days are separated by '#'.
        String schedule_info = settings.getTimeBaseSchedule();
        String[] schedule_array;
        // split("#") on a string without '#', including an empty one, yields a single element, so
        // the indexOf check is what resets the array to empty and selects the defaults. For
        // example, "" gives [""], which becomes [], and every day gets default values.
        if (schedule_info.split("#").length > 0) {
            schedule_array = settings.getTimeBaseSchedule().split("#");
            if (settings.getTimeBaseSchedule().indexOf("#") == -1) {
                schedule_array = new String[]{};
            }
        } else {
            schedule_array = new String[]{};
        }
        final List<DaySchedule> list = new LinkedList<DaySchedule>();

        // Builds one DaySchedule per entry of AppConstants.dayNameIds. Without stored data,
        // indices 0 and 6 start disabled and the rest enabled, all 09:00 to 18:00. Otherwise each
        // "flag,start,end" entry is parsed, so "N,08:30,17:00" gives a disabled day from 08:30 to
        // 17:00.
        for (int i = 0; i < AppConstants.dayNameIds.length; i++) {
            DaySchedule daySchedule = new DaySchedule();
            daySchedule.setDayName(getText(AppConstants.dayNameIds[i]).toString());
            daySchedule.setDayIndex(i);
            if (schedule_array.length == 0) {
                if (i == 0 || i == 6) {
                    daySchedule.setEnabled(false);
                } else {
                    daySchedule.setEnabled(true);
                }
                daySchedule.setStartTime("09:00");
                daySchedule.setEndTime("18:00");
            } else {
                String yn = schedule_array[i].split(",")[0];
                if ("Y".equals(yn))
                    daySchedule.setEnabled(true);
                else
                    daySchedule.setEnabled(false);

                daySchedule.setStartTime(schedule_array[i].split(",")[1]);
                daySchedule.setEndTime(schedule_array[i].split(",")[2]);
            }
            list.add(daySchedule);
        }

        final CheckBox chk_time_base = (CheckBox) timeBaseDialog.findViewById(R.id.chk_time_base);
        final TextView chk_time_base_text = (TextView) timeBaseDialog.findViewById(R.id.chk_time_base_text);
        final ListView days_list = (ListView) timeBaseDialog.findViewById(R.id.days_list);
        // The adapter receives the master checkbox so every row can read whether the schedule as a
        // whole is on.
        final DayScheduleAdapter adapter = new DayScheduleAdapter(activity, list, chk_time_base);
        days_list.setAdapter(adapter);

        chk_time_base.setChecked(settings.isTimeBaseEnabled());
        // The master switch is saved at once, unlike the per-day edits, and the rows are redrawn
        // to enable or grey out their controls.
        chk_time_base.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setTimeBaseEnabled(isChecked);
                adapter.notifyDataSetChanged();
            }
        });

        // Tapping the label goes through performClick, so the checkbox toggles and its change
        // listener runs exactly as for a direct tap.
        chk_time_base_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chk_time_base.performClick();
            }
        });

        timeBaseDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Serializes the days in list order, with '#' only between entries and never at
                // the ends. Two days would give "N,09:00,18:00#Y,09:00,18:00", the same format the
                // opening code parses.
                int i = 0;
                String schedule_info = "";

                for (DaySchedule daySchedule : list) {
                    if (i != 0)
                        schedule_info += "#";
                    schedule_info += (daySchedule.isEnabled() ? "Y" : "N") + "," + daySchedule.getStartTime() + ","
                            + daySchedule.getEndTime();
                    i++;
                }

                settings.setTimeBaseSchedule(schedule_info);

                // A checked master switch also turns the main lock on, both in the preference UI
                // and in storage. AppUtils.sendTimebaseUpdate then runs whatever the switch state.
                if (chk_time_base.isChecked()) {
                    enablePref.setChecked(true);
                    settings.setEnable(true);
                }

                AppUtils.sendTimebaseUpdate(activity);
                AppUtils.showResToastLong(activity, R.string.msg_saved, true);

                timeBaseDialog.dismiss();
            }
        });

        timeBaseDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                timeBaseDialog.dismiss();
            }
        });

        timeBaseDialog.show();
    }

    private void showWifiBaseDialog() {

        wifiBaseDialog = new Dialog(activity);
        wifiBaseDialog.setContentView(R.layout.dialog_setting_wifi_base);
        wifiBaseDialog.setTitle(getResources().getString(R.string.pref_wifi_base).toString());

        final CheckBox chk_wifi_base_unlock = (CheckBox) wifiBaseDialog
                .findViewById(R.id.chk_wifi_base_unlock);
        final CheckBox chk_wifi_base_lock = (CheckBox) wifiBaseDialog
                .findViewById(R.id.chk_wifi_base_lock);
        final EditText txt_wifi_base_set_unlock = (EditText) wifiBaseDialog
                .findViewById(R.id.txt_wifi_base_set_unlock);
        final EditText txt_wifi_base_set_lock = (EditText) wifiBaseDialog
                .findViewById(R.id.txt_wifi_base_set_lock);
        final Button btn_wifi_add = (Button) wifiBaseDialog
                .findViewById(R.id.btn_wifi_add);

        // The connected-network label is filled only when Wi-Fi is connected at open time. Later
        // changes arrive through wifiConnReceiver.
        if (NetworkStateUtils.isWifiConnected(activity))
            updateConnectedWifiLabel();

        chk_wifi_base_unlock.setChecked(settings.isWifiBaseUnlock());
        chk_wifi_base_lock.setChecked(settings.isWifiBaseLock());

        // A snapshot of the unlock rule taken at open time. The OK handler compares it with the
        // final state to detect that the rule was switched off.
        final boolean wifi_unlock_enabled = chk_wifi_base_unlock
                .isChecked();
        txt_wifi_base_set_unlock.setText(settings.getWifiBaseUnlockSsids());
        txt_wifi_base_set_unlock.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // Together these two callbacks tie the checkbox to whether the field is empty. Typing
            // into an empty box checks the rule in beforeTextChanged, and deleting the last
            // character unchecks it in afterTextChanged.
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if ("".equals(s.toString())) {
                    chk_wifi_base_unlock.setChecked(true);
                }
            }

            public void afterTextChanged(Editable s) {
                if ("".equals(s.toString())) {
                    chk_wifi_base_unlock.setChecked(false);
                }
            }
        });

        txt_wifi_base_set_unlock
                .setOnFocusChangeListener(new OnFocusChangeListener() {

                    // The add button works on whichever SSID field last gained focus: its tag
                    // holds that EditText. Losing focus disables the button, so it cannot append
                    // to a field the user has left.
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            btn_wifi_add.setEnabled(true);
                            btn_wifi_add.setTag(v);
                            txt_wifi_base_set_unlock.setSelection(("" + txt_wifi_base_set_unlock
                                    .getText()).length());
                        } else {
                            btn_wifi_add.setEnabled(false);
                        }
                    }
                });

        txt_wifi_base_set_unlock.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The Done key hides the keyboard with a delay and consumes the event by returning
                // true. Other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboardDelayed(activity, txt_wifi_base_set_unlock);
                    return true;
                }
                return false;
            }
        });

        txt_wifi_base_set_lock.setText(settings.getWifiBaseLockSsids());
        txt_wifi_base_set_lock.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if ("".equals(s.toString())) {
                    chk_wifi_base_lock.setChecked(true);
                }
            }

            public void afterTextChanged(Editable s) {
                if ("".equals(s.toString())) {
                    chk_wifi_base_lock.setChecked(false);
                }

            }
        });

        txt_wifi_base_set_lock
                .setOnFocusChangeListener(new OnFocusChangeListener() {

                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            btn_wifi_add.setEnabled(true);
                            btn_wifi_add.setTag(v);
                            txt_wifi_base_set_lock.setSelection(("" + txt_wifi_base_set_lock
                                    .getText()).length());
                        } else {
                            btn_wifi_add.setEnabled(false);
                        }
                    }
                });

        txt_wifi_base_set_lock.setOnEditorActionListener(new OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboardDelayed(activity, txt_wifi_base_set_lock);
                    return true;
                }
                return false;
            }
        });

        btn_wifi_add.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                // Appends the connected SSID shown in the label to the focused field as a
                // comma-separated entry, unless it is already listed. For example, "home" plus
                // "office" gives "home,office", while adding "home" again returns without change.
                String current_ap = ""
                        + ((TextView) wifiBaseDialog
                        .findViewById(R.id.txt_connected_wifi_ap)).getText();
                EditText sourceView = (EditText) view.getTag();
                String sourceText = "" + sourceView.getText();
                String[] sourceTexts = sourceText.split(",");

                for (String txt : sourceTexts) {
                    if (txt.equals(current_ap))
                        return;
                }

                String prefix = "".equals(sourceText) ? sourceText : sourceText + ",";
                sourceView.setText(prefix + current_ap);
                sourceView.setSelection(("" + sourceView.getText()).length());
            }
        });

        wifiBaseDialog.findViewById(R.id.btn_ok).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {
                        // Only when both rules are on, any SSID found in both the lock and the
                        // unlock list aborts the save with msg_wifi_base_ap_dup naming it. For
                        // example, "cafe" in both lists shows that toast and stores nothing.
                        if (chk_wifi_base_lock.isChecked() && chk_wifi_base_unlock.isChecked()) {
                            String ssids[] = ("" + txt_wifi_base_set_lock.getText()).split(",");
                            for (String ssid : ssids) {
                                String ssids2[] = ("" + txt_wifi_base_set_unlock.getText()).split(",");
                                for (String ssid2 : ssids2) {
                                    if (ssid.equals(ssid2)) {
                                        AppUtils.showToastShort(activity,
                                                DateTextUtil.formatResource(activity, R.string.msg_wifi_base_ap_dup,
                                                        new String[]{ssid}), true);
                                        return;
                                    }
                                }
                            }
                        }

                        // Both SSID lists are saved as typed. Each rule flag is stored as true
                        // only if its list is non-empty and its box is checked.
                        settings.setWifiBaseUnlockSsids("" + txt_wifi_base_set_unlock.getText());
                        settings.setWifiBaseLockSsids("" + txt_wifi_base_set_lock.getText());

                        if (!"".equals("" + txt_wifi_base_set_unlock.getText()))
                            settings.setWifiBaseUnlock(chk_wifi_base_unlock.isChecked());
                        else
                            settings.setWifiBaseUnlock(false);

                        if (!"".equals("" + txt_wifi_base_set_lock.getText()))
                            settings.setWifiBaseLock(chk_wifi_base_lock.isChecked());
                        else
                            settings.setWifiBaseLock(false);

                        // If the unlock rule was on when the dialog opened and is now off, the
                        // lock is forced on and the service is restarted with a stop followed by
                        // enableLockService.
                        if (wifi_unlock_enabled
                                && !chk_wifi_base_unlock.isChecked()) {
                            enablePref.setChecked(true);
                            settings.setEnable(true);

                            AppUtils.stopLockService(activity);
                            AppUtils.enableLockService(activity, true, false);
                        }

                        // The confirmation toast is shown only when at least one rule remains on.
                        if (chk_wifi_base_unlock.isChecked() || chk_wifi_base_lock.isChecked())
                            AppUtils.showResToastLong(activity, R.string.msg_wifi_base_saved, true);

                        wifiBaseDialog.dismiss();

                    }
                });
        wifiBaseDialog.findViewById(R.id.btn_close).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View view) {
                        wifiBaseDialog.dismiss();
                    }
                });
        wifiBaseDialog.show();
    }

    /**
     * Does nothing until the Wi-Fi dialog has been created. Otherwise it disables the add button,
     * which focus re-enables, and shows the SSID reported by NetworkStateUtils. It is reached from
     * the dialog itself and from wifiConnReceiver.
     */
    private void updateConnectedWifiLabel() {
        if (wifiBaseDialog != null) {
            wifiBaseDialog.findViewById(R.id.btn_wifi_add).setEnabled(false);

            ((TextView) wifiBaseDialog
                    .findViewById(R.id.txt_connected_wifi_ap))
                    .setText(NetworkStateUtils.getConnectedSsid(activity));
        }
    }

    /**
     * Displays the shared DaySchedule list. Row edits change those same objects in place, which is
     * what the time-base OK handler serializes.
     */
    private class DayScheduleAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<DaySchedule> list;
        /**
         * Both colors are resolved once when the adapter is built and reused for every row.
         */
        private int enabledColor = getResources().getColor(android.R.color.secondary_text_dark);
        private int disabledColor = getResources().getColor(R.color.text_disabled);
        private CheckBox masterCheckBox;

        public DayScheduleAdapter(Context ctx, List<DaySchedule> list,
                                  CheckBox masterCheckBox) {
            inflater = LayoutInflater.from(ctx);
            this.list = list;
            this.masterCheckBox = masterCheckBox;
        }

        public int getCount() {
            return list.size();
        }

        public DaySchedule getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A row counts as active only when its day is enabled and the master switch is checked.
         * That single condition drives the checkbox state, the text color, the time fields and the
         * dropdown arrows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DayScheduleViewHolder holder;
            final DaySchedule daySchedule = getItem(position);

            // The master state is read on every bind, which is why the master listener only needs
            // notifyDataSetChanged to refresh all rows.
            boolean enabled = masterCheckBox.isChecked();
            // A new row inflates its views once and keeps them in a holder stored as the view's
            // tag. A recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_setting_time_base_item, null);

                holder = new DayScheduleViewHolder();
                holder.dayCheck = (CheckBox) convertView.findViewById(R.id.chk_dayofweek);
                holder.startTime = (TextView) convertView.findViewById(R.id.txt_start_time);
                holder.startDropdown = (ImageView) convertView.findViewById(R.id.img_start_dropdown);
                holder.endTime = (TextView) convertView.findViewById(R.id.txt_end_time);
                holder.endDropdown = (ImageView) convertView.findViewById(R.id.img_end_dropdown);
                convertView.setTag(holder);
            } else {
                holder = (DayScheduleViewHolder) convertView.getTag();
            }

            holder.dayCheck.setText(daySchedule.getDayName());
            holder.dayCheck.setChecked(daySchedule.isEnabled() && enabled);
            holder.startTime.setText(daySchedule.getStartTime());
            holder.endTime.setText(daySchedule.getEndTime());
            holder.dayCheck.setTextColor(daySchedule.isEnabled() && enabled ? enabledColor : disabledColor);

            // The day checkbox itself can be toggled whenever the master is on, even for a
            // disabled day. Only the times require the day to be enabled as well.
            holder.dayCheck.setEnabled(enabled);
            holder.startTime.setEnabled(daySchedule.isEnabled() && enabled);
            holder.endTime.setEnabled(daySchedule.isEnabled() && enabled);
            holder.startDropdown.setVisibility(daySchedule.isEnabled() && enabled ? View.VISIBLE : View.INVISIBLE);
            holder.endDropdown.setVisibility(daySchedule.isEnabled() && enabled ? View.VISIBLE : View.INVISIBLE);

            // The listeners are attached again on every bind, because a recycled row may now show
            // another day. The closures capture this position's DaySchedule.
            holder.dayCheck
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            // Stores the new checkbox state and redraws, so the time fields and
                            // arrows follow the day's state.
                            daySchedule.setEnabled(((CheckBox) view).isChecked());
                            notifyDataSetChanged();
                        }
                    });

            holder.startTime.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The picker starts at the hour and minute parsed from the stored "HH:mm"
                    // value and runs in 12-hour mode. The result is zero-padded, so 9 and 5 become
                    // "09:05", which keeps the stored format parseable.
                    TimePickerDialog picker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(android.widget.TimePicker timePicker, int hour, int minute) {
                            String hourText = hour + "";
                            String minuteText = minute + "";
                            hourText = DateTextUtil.padLeft(hourText, 2, '0');
                            minuteText = DateTextUtil.padLeft(minuteText, 2, '0');
                            daySchedule.setStartTime(hourText + ":" + minuteText);
                            notifyDataSetChanged();
                        }
                    },
                            DateTextUtil.parseIntOrNegative(daySchedule.getStartTime().split(":")[0]),
                            DateTextUtil.parseIntOrNegative(daySchedule.getStartTime().split(":")[1]), false);
                    picker.show();
                }
            });

            holder.endTime.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The same flow applies to the end time, writing through setEndTime.
                    TimePickerDialog picker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(android.widget.TimePicker timePicker, int hour, int minute) {
                            String hourText = hour + "";
                            String minuteText = minute + "";
                            hourText = DateTextUtil.padLeft(hourText, 2, '0');
                            minuteText = DateTextUtil.padLeft(minuteText, 2, '0');
                            daySchedule.setEndTime(hourText + ":" + minuteText);
                            notifyDataSetChanged();
                        }
                    },
                            DateTextUtil.parseIntOrNegative(daySchedule.getEndTime().split(":")[0]),
                            DateTextUtil.parseIntOrNegative(daySchedule.getEndTime().split(":")[1]), false);
                    picker.show();
                }
            });

            // The dropdown arrows forward to the matching time text, so they open the same picker.
            holder.startDropdown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.startTime.performClick();
                }
            });

            holder.endDropdown.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.endTime.performClick();
                }
            });
            return convertView;
        }

        class DayScheduleViewHolder {
            CheckBox dayCheck;
            TextView startTime;
            ImageView startDropdown;
            TextView endTime;
            ImageView endDropdown;
        }
    }

    /**
     * Required by PreferenceBaseFragment.PreferenceScreenListener. No handling is needed here.
     */
    @Override
    public void onPreferenceScreenChanged(PreferenceScreen preferenceScreen,
                                          int result) {
    }

    /**
     * Registered once at the end of onCreate and unregistered in onDestroy.
     */
    public void registerReceivers() {
        onOffReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                // On the app's on/off update, the enable checkbox mirrors whether the lock service
                // is running. When it is not, the screen manager toggle is cleared too.
                if (AppUtils.isLockServiceRunning(ctx))
                    enablePref.setChecked(true);
                else {
                    enablePref.setChecked(false);
                    screenManagerPref.setChecked(false);
                }

            }
        };
        IntentFilter onOffFilter = new IntentFilter();
        onOffFilter.addAction("com.meltevel.applock.onoff.UPDATE.Setting");
        // From Android 14 on, a receiver of the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            activity.registerReceiver(onOffReceiver, onOffFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(onOffReceiver, onOffFilter);

        // Refreshes the SSID label in the Wi-Fi dialog whenever the app's own connection broadcast
        // arrives.
        wifiConnReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                updateConnectedWifiLabel();
            }
        };

        // A failure to register the Wi-Fi receiver is printed and otherwise ignored, so onCreate
        // continues.
        try {
            IntentFilter wifiConnFilter = new IntentFilter(
                    "com.meltevel.applock.wifi.conn");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(wifiConnReceiver, wifiConnFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(wifiConnReceiver, wifiConnFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the preference XML resource through a new bundle under the key
        // "xml", in place of savedInstanceState.
        Bundle args = new Bundle();
        args.putInt("xml", R.xml.setting);
        super.onCreate(args);

        // activity and settings must be assigned before any findPref lookup or listener below,
        // since they all use them.
        activity = getActivity();
        settings = new AppPrefs(activity);

        devicePolicyManager = (DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(activity, DeviceAdminReceiver.class);

        // patternStore answers whether a pattern is saved. That result controls the pattern
        // summary and whether pattern type can be selected.
        patternStore = new PatternChecker(activity.getContentResolver(), activity);

        // The password-type entries are cached here, before updatePasswordTypeUi first removes any
        // of them.
        passwordScreen = (PreferenceScreen) findPref("pwd");
        patternPref = findPref("pattern");
        drawPathPref = (CheckBoxPreference) findPref("use_draw_path");
        gesturePathPref = (CheckBoxPreference) findPref("use_gesture_path");
        autoLoginPref = (CheckBoxPreference) findPref("auto_login");
        randomKeypadPref = (CheckBoxPreference) findPref("use_random_keypad");
        keypadHapticPref = (CheckBoxPreference) findPref("use_keypad_haptic");

        gestureRegisterPref = findPref("gesture_register");
        gestureAccuracyPref = findPref("gesture_accurary");
        vibraPref = (CheckBoxPreference) findPref("use_vibra");

        wifiBasePref = findPref("wifi_base");
        timeBasePref = findPref("time_base");

        // Records that this screen has been visited.
        settings.setSettingsVisited(true);

        ((CheckBoxPreference) findPref("lock_mobile_data"))
                .setOnPreferenceChangeListener(lockOptionListener);
        ((CheckBoxPreference) findPref("lock_wifi"))
                .setOnPreferenceChangeListener(lockOptionListener);
        ((CheckBoxPreference) findPref("lock_bluetooth"))
                .setOnPreferenceChangeListener(lockOptionListener);
        ((CheckBoxPreference) findPref("lock_sync_data"))
                .setOnPreferenceChangeListener(lockOptionListener);

        PreferenceCategory addtionPrefForHide = (PreferenceCategory) findPref(
                "pref_cate_addition_lock_option");

        // These three entries are removed on every build and device.
        addtionPrefForHide.removePreference(findPref("lock_outgoing"));
        addtionPrefForHide.removePreference(findPref("show_incomming_number"));
        addtionPrefForHide.removePreference(findPref("lock_incomming"));

        // Stealth mode and mobile-data locking are offered only on devices with telephony, and
        // only while extra features are not hidden.
        if (!AppUtils.hasTelephony(activity) || settings.isExtraFeaturesHidden()) {
            ((PreferenceScreen) findPref("advanced_screen"))
                    .removePreference(findPref("stealth_mode"));
            ((PreferenceCategory) findPref("pref_cate_addition_lock_option"))
                    .removePreference(findPref("lock_mobile_data"));
        } else {
            CheckBoxPreference stealth_mode = (CheckBoxPreference) findPref("stealth_mode");
            // Any '@' in the stealth-mode summary is replaced by the stored numeric password.
            stealth_mode.setSummary(("" + stealth_mode.getSummary()).replace("@", settings.getPassword()));
            final CheckBoxPreference stealth_mode_param = stealth_mode;
            stealth_mode
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(
                                Preference preference, Object newValue) {

                            // From Android 10 on the change is refused with a toast. Because the
                            // listener always returns false, the framework never stores the new
                            // value itself: enabling hands the preference to the stealth-mode
                            // dialog, and disabling unchecks it here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                AppHelper.showToast(activity, R.string.msg_stealth_mode_not_supported, true);
                                return false;
                            }

                            boolean check = Boolean
                                    .parseBoolean(newValue + "");
                            if (check)
                                AppUtils.createStealthModeDialog(activity, stealth_mode_param).show();
                            else {
                                AppUtils.enableIntroActivity(activity);
                                Toast.makeText(
                                        activity,
                                        getResources()
                                                .getString(
                                                        R.string.msg_disable_stealth_mode),
                                        Toast.LENGTH_LONG).show();
                                stealth_mode_param.setChecked(false);
                            }

                            return false;
                        }
                    });
        }

        // Entries for hardware the device lacks are removed: Wi-Fi, Bluetooth, the control-panel
        // lock on non-Samsung devices, and the USB lock when mass storage is off.
        if (!NetworkStateUtils.hasWifi(activity)) {
            ((PreferenceCategory) findPref("pref_cate_addition_lock_option"))
                    .removePreference(findPref("lock_wifi"));
        }

        if (!NetworkStateUtils.hasBluetooth(activity))
            ((PreferenceCategory) findPref("pref_cate_addition_lock_option"))
                    .removePreference(findPref("lock_bluetooth"));

        if (!AppUtils.isSamsungDevice())
            ((PreferenceCategory) findPref("pref_cate_addition_lock_option"))
                    .removePreference(findPref("lock_control_panel"));

        if (AppUtils.isUsbMassStorageOff(activity))
            ((PreferenceCategory) findPref("pref_cate_addition_lock_option"))
                    .removePreference(findPref("lock_usb"));

        this.enablePref = (CheckBoxPreference) findPref("enable");
        this.enablePref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Stores the new flag first, then picks the service action from both
                        // flags. With both off the service stops with a toast. With the lock on it
                        // is enabled. With the lock off but the screen manager on,
                        // AppUtils.applyLockModeTwo runs.
                        boolean value = Boolean.valueOf(newValue + "");
                        if (value) {
                            settings.setEnable(true);
                        } else {
                            settings.setEnable(false);
                        }

                        if (!settings.isEnabled()
                                && !settings.isEnableScreenManager())
                            AppUtils.stopLockServiceWithToast(activity);
                        else if (settings.isEnabled())
                            AppUtils.enableLockService(activity, true, false);
                        else if (!settings.isEnabled())
                            AppUtils.applyLockModeTwo(activity);

                        return true;
                    }
                });

        this.screenManagerPref = (CheckBoxPreference) findPref("enable_screen_manager");
        this.screenManagerPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The service is stopped when both flags end up off, and enabled when only
                        // the screen manager is on. With the main lock on, nothing more happens
                        // here.
                        boolean value = Boolean.valueOf(newValue + "");

                        if (value)
                            settings.setEnableScreenManager(true);
                        else
                            settings.setEnableScreenManager(false);

                        if (!settings.isEnabled()
                                && !settings.isEnableScreenManager())
                            AppUtils.stopLockServiceWithToast(activity);

                        if (!settings.isEnabled()
                                && settings.isEnableScreenManager())
                            AppUtils.enableLockService(activity, true, false);

                        return true;
                    }
                });

        CheckBoxPreference alwaysLock = (CheckBoxPreference) findPref("always_lock");

        alwaysLock
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Always-lock and delay-lock are kept opposite. Calling setChecked on the
                        // other checkbox does not invoke its change listener, so the two do not
                        // bounce. Turning always-lock on also resets the lock state and refreshes
                        // the notification.
                        boolean val = Boolean.parseBoolean(newValue + "");
                        if (val) {
                            ((CheckBoxPreference) findPref("delay_lock"))
                                    .setChecked(false);

                            AppUtils.resetLockState(activity);
                            AppUtils.sendDefaultNotificationUpdate(activity);
                        } else {
                            ((CheckBoxPreference) findPref("delay_lock"))
                                    .setChecked(true);
                        }
                        return true;
                    }
                });

        CheckBoxPreference delayLock = (CheckBoxPreference) findPref("delay_lock");
        delayLock
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        boolean val = Boolean.parseBoolean(newValue + "");
                        if (val) {
                            ((CheckBoxPreference) findPref("always_lock"))
                                    .setChecked(false);
                        } else {
                            ((CheckBoxPreference) findPref("always_lock"))
                                    .setChecked(true);
                            AppUtils.sendDefaultNotificationUpdate(activity);
                        }
                        return true;
                    }
                });

        patternPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // The pattern editor is started in a new task from the preference's
                        // context. Returning false leaves the framework's own click handling out.
                        Intent intent = new Intent(preference.getContext(),
                                ChooseLockPatternExampleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return false;
                    }
                });

        // Prefixes the XML summary with a saved or not-saved note from PatternChecker. This is
        // done once per onCreate.
        if (patternStore.hasSavedPattern())
            patternPref
                    .setSummary(getResources().getString(R.string.pref_pattern_exist) + " "
                            + patternPref.getSummary());
        else
            patternPref.setSummary(getResources().getString(R.string.pref_pattern_notexist) + " "
                    + patternPref.getSummary());

        findPref("password_find_email")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {
                        DialogHelper.showEmailRecoverDialog(activity);

                        return false;
                    }
                });

        findPref("password_find_hint").setOnPreferenceClickListener(
                new OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {
                        showPasswordHintDialog();
                        return false;
                    }
                });

        passwordScreen
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Tapping the password entry opens the numeric or the text dialog
                        // according to the stored type. For other types the tap does nothing.
                        if (settings.getPasswordType().equals("1")) {
                            showPasswordDialog(true);
                        } else if (settings.getPasswordType().equals("3")) {
                            showPasswordDialog(false);
                        }
                        return false;
                    }
                });

        Locale currentLocale = getResources().getConfiguration().locale;

        CheckBoxPreference lang = (CheckBoxPreference) findPref("use_en_locale");

        // The English-locale switch is hidden when no original locale is stored and the current
        // language is "en" or "ko". Otherwise its listener saves the origin locale and forces
        // English, or applies the saved locale and then clears it.
        if (("".equals(settings.getOriginLocale())
                && "en".equals(currentLocale.getLanguage()))
                || ("".equals(settings.getOriginLocale())
                && "ko".equals(currentLocale.getLanguage())))
            ((PreferenceScreen) findPref("advanced_screen"))
                    .removePreference(findPref("use_en_locale"));
        else {
            lang.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    boolean val = Boolean.parseBoolean("" + newValue);
                    AppPrefs prefs = new AppPrefs(activity);

                    if (val) {
                        prefs.setOriginLocale(activity);
                        AppUtils.forceEnglishLocale(activity);
                    } else {
                        AppUtils.applySavedLocale(activity);
                        prefs.clearOriginLocale(activity);
                    }
                    return true;
                }
            });
        }

        ((PreferenceScreen) findPref("screen_filter"))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    // Opens the brightness and screen-filter dialog. Returning false leaves the
                    // framework's own handling out.
                    public boolean onPreferenceClick(Preference preference) {
                        showBrightnessDialog();
                        return false;
                    }
                });

        PreferenceScreen shareScreen = (PreferenceScreen) findPref("share_with_friends");
        shareScreen
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Clears MainActivity.adsEnabled before handing off to the share flow.
                        MainActivity.adsEnabled = false;
                        AppUtils.shareAppLink(activity);
                        return false;
                    }
                });

        // The share entry is disabled for every store flavor except "GOOGLE".
        if (!"GOOGLE".equals(BuildFlavor.store))
            shareScreen.setEnabled(false);

        ((PreferenceScreen) findPref("cust_pwd_screen"))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the lock screen with BaseActivity.ACTION_PASSWORD and an empty
                        // package argument.
                        AppUtils.launchLockScreen(activity, "",
                                BaseActivity.ACTION_PASSWORD);
                        return false;
                    }
                });

        CheckBoxPreference autoLogCheck = (CheckBoxPreference) findPref("auto_login");

        // Accepts every change, so the framework persists the new value.
        autoLogCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });


        findPref("backup").setOnPreferenceClickListener(
                new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        showBackupDialog();
                        return false;
                    }
                });

        // The restore list is filled from the settings files on storage each time the screen is
        // created. The backup dialog refreshes it again after an export.
        String[] backupFiles = AppUtils.listSettingsFiles();
        final ListPreference restore = (ListPreference) findPref("restore");
        restore.setEntries(backupFiles);
        restore.setEntryValues(backupFiles);

        restore.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {

                // Hands the chosen file name and the list preference to
                // DialogHelper.showRestoreDialog.
                DialogHelper.showRestoreDialog(activity, "" + newValue, restore);
                return true;
            }
        });

        ((ListPreference) findPref("pwd_type"))
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        // Pattern type is refused until a pattern is saved: the pattern editor
                        // opens instead and false keeps the old type. The user must then select
                        // the type again.
                        if ("2".equals(newValue)) {
                            if (!patternStore.hasSavedPattern()) {
                                Intent intent = new Intent(
                                        preference.getContext(),
                                        ChooseLockPatternExampleActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                return false;
                            }
                        }

                        // Text type is refused while no text password exists. The text dialog
                        // opens instead, and its OK handler sets type "3" itself.
                        if ("3".equals(newValue)) {
                            if ("".equals(settings.getTextPwd())) {
                                showPasswordDialog(false);
                                return false;
                            }
                        }

                        // Gesture type is refused until a main gesture exists, opening
                        // GestureCreateActivity instead.
                        if ("4".equals(newValue)) {
                            if (!AppUtils.hasMainGesture(activity)) {
                                Intent intent = new Intent(
                                        preference.getContext(),
                                        GestureCreateActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                return false;
                            }
                        }

                        // Once the checks pass, the type is stored before the UI is rebuilt,
                        // because updatePasswordTypeUi reads the stored type.
                        settings.setPwdType("" + newValue);
                        updatePasswordTypeUi();
                        return true;
                    }
                });

        gestureRegisterPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Launches GestureCreateActivity to record a new gesture.
                        Intent intent = new Intent(preference.getContext(),
                                GestureCreateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        return false;
                    }
                });

        gestureAccuracyPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Launches GestureAccuraryActivity.
                        Intent intent = new Intent(preference.getContext(),
                                GestureAccuraryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return false;
                    }
                });

        wifiBasePref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the Wi-Fi rule dialog, which stores itself in wifiBaseDialog.
                        showWifiBaseDialog();
                        return false;
                    }
                });

        timeBasePref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the weekly schedule dialog.
                        showTimeBaseDialog();
                        return false;
                    }
                });

        ((ListPreference) findPref("my_theme"))
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A theme change finishes the lock activity and this activity, then
                        // reopens the main activity.
                        BaseActivity.finishLockActivity();

                        activity.finish();
                        AppUtils.openMainActivity(activity);

                        return true;
                    }
                });

        PreferenceScreen createLog = (PreferenceScreen) findPref("create_log");
        createLog
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // Runs "logcat -d *:I" to collect info-level and higher log lines. An
                        // IOException is printed, and the report is then built from whatever was
                        // read.
                        StringBuffer sb = new StringBuffer();
                        try {
                            Process process = Runtime.getRuntime().exec(
                                    "logcat -d *:I");

                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process
                                            .getInputStream()));

                            String line = "";
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Appends device build fields, MCC and locale country as a "#Device info"
                        // section.
                        StringBuffer sbb = new StringBuffer();
                        sbb.append("\n\n#Device info:");

                        sbb.append("\n  Board: " + Build.BOARD);
                        sbb.append("\n  Brand: " + Build.BRAND);
                        sbb.append("\n  Device: " + Build.DEVICE);
                        sbb.append("\n  Display: " + Build.DISPLAY);
                        sbb.append("\n  Fingerprint: " + Build.FINGERPRINT);
                        sbb.append("\n  Host: " + Build.HOST);
                        sbb.append("\n  ID: " + Build.ID);
                        sbb.append("\n  Model: " + Build.MODEL);
                        sbb.append("\n  Product: " + Build.PRODUCT);
                        sbb.append("\n  Tags: " + Build.TAGS);
                        sbb.append("\n  Type: " + Build.TYPE);
                        sbb.append("\n  User: " + Build.USER);
                        sbb.append("\n  Version Incremental: "
                                + Build.VERSION.INCREMENTAL);
                        sbb.append("\n  Version Release: "
                                + Build.VERSION.RELEASE);
                        sbb.append("\n  Version SDK: " + Build.VERSION.SDK);


                        sbb.append("\n  MCC: " + AppUtils.getMcc(activity));
                        sbb.append("\n  Country: " + getResources().getConfiguration().locale.getCountry());

                        // Puts app state first, then the device section, then the log. The result
                        // is written through AppLogger.writeLogFile.
                        StringBuffer sbbb = new StringBuffer();
                        sbbb.append("\n\n#App Lock version :" + AppUtils.getVersionName(activity));
                        sbbb.append("\n\n#Pro? :" + !com.meltevel.applock.util.AppConstants.isRegistered);
                        sbbb.append("\n\n#ProcMge Installed :" + AppUtils.isPluginInstalled(activity));
                        sbbb.append("\n\n#Enable :" + settings.isEnabled());
                        sbbb.append("\n\n#Auto Start :" + settings.isAutoStart());
                        sbbb.append("\n\n#DelayLock :" + settings.isDelayLock());
                        sbbb.append("\n\n#Hide Notification :" + settings.isHideNotiIcon());

                        sbbb.append(sbb.toString());
                        sbbb.append("\n\n\n  Log:\n" + sb.toString());

                        AppLogger.writeLogFile(activity, sbbb.toString());

                        // Attaches a fixed file on external storage to an ACTION_SEND_MULTIPLE
                        // intent addressed to the developer_email resource, and lets the user
                        // choose the sending app.
                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        uris.add(Uri.fromFile(new File("/sdcard/pl_system_info.log")));
                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND_MULTIPLE);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{getResources().getString(R.string.developer_email)});
                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                uris);
                        startActivity(Intent.createChooser(emailIntent,
                                "Choose Email application."));
                        return false;
                    }
                });

        // Google play를 통해 유통되는 경우 then 패밀리 어플 추천
        if (com.meltevel.applock.util.AppConstants.isRegistered)
            if ("GOOGLE".equals(BuildFlavor.store) && !AppUtils.isGalleryLockInstalled(activity)) {
                // This entry is kept only when AppConstants.isRegistered is set, the flavor is
                // "GOOGLE" and the gallery lock app is absent. In every other case it is removed
                // from pref_cate_0.
                PreferenceScreen family_app = (PreferenceScreen) findPref("family_app");
                family_app.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        DialogHelper.showGalleryLockRecommend(activity);
                        return false;
                    }
                });
            } else
                ((PreferenceCategory) findPref("pref_cate_0")).removePreference(findPref("family_app"));
        else
            ((PreferenceCategory) findPref("pref_cate_0")).removePreference(findPref("family_app"));

        // Show the process manager install entry only while the plugin is not installed
        if (AppUtils.isPluginInstalled(activity) || settings.isExtraFeaturesHidden()) {
            ((PreferenceScreen) findPref("advanced_screen")).removePreference(findPref("process_manager_install"));
        } else {
            // The install entry exists only while the plugin is missing and extra features are not
            // hidden.
            PreferenceScreen processManagerInstall = (PreferenceScreen) findPref("process_manager_install");
            processManagerInstall.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // The plugin check is repeated at click time, since it may have been installed
                    // since onCreate. The toast is posted through runOnUiThread.
                    if (!AppUtils.isPluginInstalled(activity)) {
                        DialogHelper.showProcessManagerPrompt(activity, null, settings);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        getResources().getString(
                                                R.string.msg_already_installed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    return false;
                }
            });
        }

        deviceAdminPref = (CheckBoxPreference) findPref("device_admin");
        deviceAdminPref
                .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // Checking device admin only shows an explanation. Its confirm callback
                        // starts the admin request, and false keeps the box unchecked until
                        // onStart reads isAdminActive.
                        if (("" + newValue).equals("true")) {
                            DialogHelper.showTextDialog(activity,
                                    getString(R.string.msg_permission_alert_title),
                                    getString(R.string.msg_permission_alert_summary),
                                    new ClickCallback() {
                                        @Override
                                        public void onClick() {

                                        }
                                    },
                                    new ClickCallback() {
                                        @Override
                                        public void onClick() {
                                            String addtion_message = getResources()
                                                    .getString(
                                                            R.string.pref_device_admin_summary);
                                            AppUtils.requestDeviceAdmin(activity,
                                                    DeviceAdminReceiver.class,
                                                    addtion_message);
                                        }
                                    });
                            return false;
                        } else {
                            // Unchecking removes the admin right away and accepts the change.
                            AppUtils.removeDeviceAdmin(activity,
                                    DeviceAdminReceiver.class);
                            return true;
                        }
                    }
                });


        CheckBoxPreference lockAutoStartCheck = (CheckBoxPreference) findPref("auto_start");
        lockAutoStartCheck.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            // Accepts every change, so the framework persists the new value.
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        homeScreenLockPref = (CheckBoxPreference) findPref("lock_home_screen");
        homeScreenLockPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change is always refused with false. Enabling goes through the home-screen
                // guide, which receives the preference. Disabling turns off the launcher activity
                // and unchecks the box directly.
                boolean value = Boolean.parseBoolean("" + newValue);
                if (value) {
                    DialogHelper.showHomeScreenGuide(activity, homeScreenLockPref);
                } else {
                    AppUtils.disableHomeLauncherActivity(activity);
                    homeScreenLockPref.setChecked(false);
                }
                return false;
            }
        });


        CheckBoxPreference lockHomeWhenboot = (CheckBoxPreference) findPref("lock_home_screen_when_boot");
        lockHomeWhenboot.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = Boolean.parseBoolean("" + newValue);
                // Copies the new value into the static AppLockService.lockHomeScreenWhenBoot and
                // lets the framework store it too.
                AppLockService.lockHomeScreenWhenBoot = value;
                return true;
            }
        });

        // When the stored password equals the literal 7777, the numeric password dialog opens as
        // soon as the screen is created.
        if (settings.getPassword().equals("7777")) {
            showPasswordDialog(true);
        }

        // Registering last ensures that enablePref and screenManagerPref, which onOffReceiver
        // updates, are already assigned.
        registerReceivers();
    }

    /**
     * A brightness level under 20 is refused with msg_err_minimum. The bar and the stored value
     * are set to 40 instead. For example, releasing at 12 stores 40, while releasing at 20 or
     * above stores the value as is.
     */
    private OnSeekBarChangeListener brightnessListener = new OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onStopTrackingTouch(SeekBar bar) {
            final int progress = bar.getProgress();
            if (progress < 20) {
                Toast.makeText(
                        activity,
                        getResources().getString(R.string.msg_err_minimum),
                        Toast.LENGTH_SHORT).show();
                bar.setProgress(40);

                settings.setScreenFilterLevel(40);
            } else {
                settings.setScreenFilterLevel(progress);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
            updateBrightnessLabel(progress);
        }
    };

    private OnSeekBarChangeListener screenFilterListener = new OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        // Screen-filter strength is clamped up to 20 on release. For example, 5 becomes 20 and 35
        // is stored unchanged.
        public void onStopTrackingTouch(SeekBar bar) {
            final int progress = bar.getProgress();
            if (progress < 20) {
                bar.setProgress(20);
                settings.setScreenFilterStrength(20);
            } else {
                settings.setScreenFilterStrength(progress);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch) {
            updateScreenFilterLabel(progress);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered in its own try block, so a failure on the first does not
        // skip the second.
        try {
            if (onOffReceiver != null)
                activity.unregisterReceiver(onOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (wifiConnReceiver != null)
                activity.unregisterReceiver(wifiConnReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // If the home-screen lock is on but the default home package is no longer this app, the
        // setting is turned off and the launcher activity disabled when the fragment detaches.
        String homePackage = AppUtils.getDefaultHomePackage(activity);
        if (settings.isLockHomeScreenEnabled() && !homePackage.equals(activity.getPackageName())) {
            settings.setLockHomeScreen(false);
            AppUtils.disableHomeLauncherActivity(activity);
        }

    }

    /**
     * Shared by the mobile data, Wi-Fi, Bluetooth and sync lock options set up in onCreate.
     * Turning any of them on calls AppUtils.startAppLockServiceAction36, and every change is
     * accepted.
     */
    private Preference.OnPreferenceChangeListener lockOptionListener = new OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean value = Boolean.parseBoolean("" + newValue);
            if (value)
                AppUtils.startAppLockServiceAction36(activity);
            return true;
        }
    };

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both toggles are cleared when the lock service is not running, so the screen matches the
        // service after returning from elsewhere.
        if (!AppUtils.isLockServiceRunning(activity)) {
            this.enablePref.setChecked(false);
            this.screenManagerPref.setChecked(false);
        }

        // Assumes the host is MainActivity, whose setupBackButton is called on every start.
        MainActivity parent = (MainActivity) getActivity();
        parent.setupBackButton();
        // The device admin checkbox is always set from the live DevicePolicyManager state. This is
        // also how the box becomes checked after the request started in onCreate succeeds.
        if (!devicePolicyManager.isAdminActive(adminComponent))
            this.deviceAdminPref.setChecked(false);
        else
            this.deviceAdminPref.setChecked(true);

        try {
            if (AppUtils.isPluginInstalled(activity))
                ((PreferenceCategory) findPref("pref_cate_0")).removePreference(findPref("process_manager_install"));

            // The process manager prompt appears only when it has not been marked never-shown, the
            // plugin is missing, and the main run count is above 1. Any exception here is printed.
            if (!settings.isProcessMgrInstallNeverShown(activity)
                    && !AppUtils.isPluginInstalled(activity)
                    && settings.getMainRunCount() > 1)
                DialogHelper.showProcessManagerPrompt(activity, null, settings);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every start, so the password-type entries and icon reflect a type or pattern set
        // in another activity.
        updatePasswordTypeUi();
    }

}
