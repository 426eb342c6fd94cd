/*
 * Builds the app's settings screen from a preference resource and connects each preference to its
 * own listener class. It also opens the dialogs those listeners rely on: password, recovery hint,
 * backup, lock icon, gallery and screen filter. onCreate has to run first, because it creates the
 * AppPrefs object in settings, which the password, hint, icon and brightness dialogs read their
 * stored values from. The lock icon dialog and the brightness dialog are kept in fields so later
 * code can reach them again; the other dialogs stay local and are passed to their button
 * listeners. Images chosen elsewhere come back through onActivityResult, which shrinks and saves a
 * wallpaper for request 1, or checks and saves a custom lock icon for request 2.
 */
package com.meltevel.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.util.AppLogger;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.PhoneNumberFormatter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends PreferenceActivity {
	private boolean wallpaperSet = false;
	/**
	 * Created in onCreate, so it is null until then; every dialog method that reads stored values
	 * depends on it.
	 */
	AppPrefs settings;
	/**
	 * Replaced with a new dialog each time showFaceIconDialog runs, and dismissed by
	 * onActivityResult after a custom icon has been saved.
	 */
	Dialog faceIconDialog;
	private int savedBrightness;
	private int lastBrightness;
	private Handler handler = new Handler();
	private static int brightnessStep = 10;
	/**
	 * Holds the dialog that showBrightnessLevel searches for its text view, so it must be the
	 * current dialog with its content view already set.
	 */
	Dialog brightnessDialog;
	
	/**
	 * Opens a dialog with two numeric fields: the first is filled with the stored password and the
	 * second is left empty. The OK listener receives the whole root view and the dialog, so it can
	 * read both fields and close the dialog.
	 */
	void showPasswordDialog() {
		Dialog dialog = new Dialog(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_setting_password, null);
		EditText pwd1 = (EditText) rootView.findViewById(R.id.pwd1);
		EditText pwd2 = (EditText) rootView.findViewById(R.id.pwd2);
		
		String pwd = settings.getPassword();
		pwd1.setText(pwd);
		
		pwd1.setInputType(InputType.TYPE_CLASS_NUMBER);
		pwd2.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new PasswordOkClickListener(this, rootView, dialog));
		
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new PasswordCancelClickListener(this, dialog));
		
		dialog.setTitle(getResources().getString(R.string.pref_password));
		dialog.setContentView(rootView);
		dialog.show();
	}
	
	/**
	 * Created once per activity instance and attached to the seek bar of every brightness dialog
	 * opened later.
	 */
	SeekBar.OnSeekBarChangeListener brightnessListener = new BrightnessSeekListener2(this);
	
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Writes the value followed by a percent sign, so 40 is shown as "40%". The value is not
	 * clamped here, and the text view is looked up in brightnessDialog at each call.
	 */
	private void showBrightnessLevel(int brightnessValue) {

		TextView txt = (TextView) brightnessDialog.findViewById(R.id.txt_brightness_level);
		txt.setText(brightnessValue + "%");
	}

	/**
	 * Offers today's date in yyyy-MM-dd form as the default backup name. The OK listener receives
	 * the name field itself, so it reads whatever the user typed over that default.
	 */
	void showBackupDialog() {
		Dialog dialog = new Dialog(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_setting_backup, null);
		
		long dateNow = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String systemTime = sdf.format(new Date(dateNow));
		EditText backupName = (EditText) rootView.findViewById(R.id.backup_name);
		backupName.setText(systemTime);
		
		Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new BackupOkClickListener(this, backupName, dialog));
		
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new BackupCancelClickListener(this, dialog));
		
		dialog.setTitle(getResources().getString(R.string.pref_backup));
		dialog.setContentView(rootView);
		dialog.show();
	}

	void showPasswordFindDialog() {
		Dialog dialog = new Dialog(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_setting_password_find, null);
		EditText question = (EditText) rootView.findViewById(R.id.hint_question);
		// The question box stays empty when the stored question equals the msg_saved resource
		// string; any other stored question is shown for editing.
		if (!settings.getQuestion(getApplicationContext()).equals(getResources().getString(R.string.msg_saved))) {
			question.setText(settings.getQuestion(this));
		}
		
		EditText answer = (EditText) rootView.findViewById(R.id.hint_answer);
		// Unlike the question, the stored answer is always filled in.
		answer.setText(settings.getAnswer(this));
		
		Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new HintOkClickListener(this, rootView, dialog));
		
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new HintCancelClickListener(this, dialog));
		
		dialog.setTitle(getResources().getString(R.string.pref_password_find_hint));
		dialog.setContentView(rootView);
		dialog.show();
		
	}
	/**
	 * Asks for confirmation, then passes the OK and cancel choices to their own listener classes,
	 * each given this activity.
	 */
	void showFaceInitDialog() {
		new AlertDialog.Builder(this)
        .setTitle(R.string.col_init_default)
        .setMessage(R.string.dialog_pwd_face_init)
        .setPositiveButton(android.R.string.ok, new FaceInitOkClickListener(this))
        .setNegativeButton(android.R.string.cancel, new FaceInitCancelClickListener(this))
        .create()
        .show();		
	}
	
	/**
	 * Gives each radio button its own listener instance, while every instance shares the same
	 * dialog so any of them can close it.
	 */
	private View.OnClickListener createIconClickListener(Dialog dialog) {
		return new IconOptionClickListener(this, dialog);
	}
	
	void showFaceIconDialog() {
		faceIconDialog = new Dialog(this);
		
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_setting_password_face_icon, null);
		
		RadioButton r1 = (RadioButton) rootView.findViewById(R.id.radio01); 
		RadioButton r2 = (RadioButton) rootView.findViewById(R.id.radio02);
		RadioButton r3 = (RadioButton) rootView.findViewById(R.id.radio03);
		RadioButton r4 = (RadioButton) rootView.findViewById(R.id.radio04);
		RadioButton r5 = (RadioButton) rootView.findViewById(R.id.radio05);
		RadioButton r6 = (RadioButton) rootView.findViewById(R.id.radio10);
		TextView tv = (TextView) rootView.findViewById(R.id.title10);

		// Only the first five options use the shared icon listener; the sixth option gets separate
		// handling further down.
		r1.setOnClickListener(createIconClickListener(faceIconDialog));
		r2.setOnClickListener(createIconClickListener(faceIconDialog));
		r3.setOnClickListener(createIconClickListener(faceIconDialog));
		r4.setOnClickListener(createIconClickListener(faceIconDialog));
		r5.setOnClickListener(createIconClickListener(faceIconDialog));
		
		String icon = settings.getLockIcon();
				
		AppLogger.log(this, "icon:" + icon);
		// Maps the stored icon to an option: the empty value selects the first, the four named
		// icons select the second to fifth, and any other value, such as the saved custom icon
		// path, selects the sixth.
		if ("".equals(icon)) {
			r1.setChecked(true);
		} else if ("panda".equals(icon)) {
			r2.setChecked(true);
		} else if ("wille".equals(icon)) {
			r3.setChecked(true);
		} else if ("bolt".equals(icon)) {
			r4.setChecked(true);
		} else if ("kitty".equals(icon)) {
			r5.setChecked(true);
		} else {
			r6.setChecked(true);
		}
		
		// The sixth option and its title text both get the icon value as it was when the dialog
		// opened, along with the sixth button itself.
		r6.setOnClickListener(new FaceIconSelectListener(this, icon, r6));
		tv.setOnClickListener(new FaceIconTitleClickListener(this, icon, r6));

		faceIconDialog.setTitle(getResources().getString(R.string.pref_pwd_face_icon));
		faceIconDialog.setContentView(rootView);
		faceIconDialog.show();		
	}

	/**
	 * Confirms the gallery choice and passes the answer to the listener classes that handle it.
	 */
	void showGalleryDialog() {
		new AlertDialog.Builder(this)
        .setTitle(R.string.col_choose_gallery)
        .setMessage(R.string.dialog_choose_from_gallery)
        .setPositiveButton(R.string.col_choose_gallery, new GalleryChooseOkClickListener(this))
        .setNegativeButton(android.R.string.cancel, new GalleryChooseCancelClickListener(this))
        .create()
        .show();		
	}
	
	/**
	 * Reads every stored screen filter value once, when the dialog opens; later changes go through
	 * the listeners.
	 */
	void showBrightnessDialog() {
		
		brightnessDialog = new Dialog(this);
		
		int brightnessValue = settings.getScreenFilterLevel();
		boolean blockScreenOff = settings.isKeepScreenOn();
		boolean blockRotation = settings.isBlockScreenRotation();
		boolean enableFilter2All = settings.isScreenFilterForceToAll();
		boolean enableFilter2Some = settings.isScreenFilterForceToSome();
		// The content view must be set before showBrightnessLevel runs, because that method finds
		// its text view inside this dialog.
		brightnessDialog.setContentView(R.layout.dialog_setting_brightness);
		
		brightnessDialog.setTitle(getResources().getString(R.string.msg_brightness_title).toString());
		showBrightnessLevel(brightnessValue);
	
		SeekBar brightness = (SeekBar) brightnessDialog.findViewById(R.id.seekBar);
		// The listener is attached before setProgress, so restoring the stored level can already
		// reach it as a progress change that did not come from the user.
		brightness.setOnSeekBarChangeListener(brightnessListener);
		brightness.setProgress(brightnessValue);
		
		CheckBox filterToAll = (CheckBox) brightnessDialog.findViewById(R.id.enable_screen_filter_to_all);
		CheckBox filterToSome = (CheckBox) brightnessDialog.findViewById(R.id.enable_screen_filter_to_some);
		
		CheckBox blockSleep = (CheckBox) brightnessDialog.findViewById(R.id.enable_block_screen_off);
		CheckBox blockRot = (CheckBox) brightnessDialog.findViewById(R.id.enable_block_rotation);
		
		// Each box gets its stored checked state before its listener is attached, so restoring
		// that state does not fire the listener.
		if (blockScreenOff) {
			blockSleep.setChecked(true);
		}
		// This listener is given the starting level, the seek bar and both filter boxes, so a
		// change to the sleep box can involve those controls.
		blockSleep.setOnCheckedChangeListener(new BrightnessFilterAllCheckListener(this, brightnessValue, brightness, filterToSome, filterToAll));
		
		if (blockRotation) {
			blockRot.setChecked(true);
		}
		blockRot.setOnCheckedChangeListener(new BlockRotationCheckListener(this));
		
		if (enableFilter2All) {
			filterToAll.setChecked(true);
		}
		// Each filter box listener gets the other filter box, the seek bar and both block boxes,
		// so toggling one filter can update the other controls.
		filterToAll.setOnCheckedChangeListener(new ScreenFilterAllCheckListener(this, filterToSome, brightness, blockRot, blockSleep, filterToAll));
		
		if (enableFilter2Some) {
			filterToSome.setChecked(true);
		}
		filterToSome.setOnCheckedChangeListener(new ScreenFilterSomeCheckListener(this, filterToAll, brightness, blockRot, blockSleep, filterToSome));
		
		Button btnOk = (Button) brightnessDialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new BrightnessOkClickListener(this));
		
		// With neither filter checked, the level bar and both block options start disabled.
		if (!filterToAll.isChecked() && !filterToSome.isChecked()) {
			brightness.setEnabled(false);
			blockRot.setEnabled(false);
			blockSleep.setEnabled(false);
		}
		
		brightnessDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before the stealth summary below, which inserts the stored password.
		settings = new AppPrefs(this);
		addPreferencesFromResource(R.layout.setting);
		CheckBoxPreference stealthMode = (CheckBoxPreference) this.findPreference("stealth_mode");
		// Concatenating with an empty string turns the summary into a String so replace can be
		// called on it.
		String sumStealth = stealthMode.getSummary() + "";
		// Every "@" in the summary is replaced by the stored password.
		sumStealth = sumStealth.replace("@", settings.getPassword());
		stealthMode.setSummary(sumStealth);
		stealthMode.setOnPreferenceChangeListener(new StealthModeChangeListener(this, stealthMode));
		
		String phoneNumber = "";
		TelephonyManager tMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tMgr != null) {
				phoneNumber = tMgr.getLine1Number();
			}
		} catch (SecurityException e) {
			// no phone permission: the number is unknown
		}
		// A number counts as found only when the normalized result is not empty.
		phoneNumber = PhoneNumberFormatter.normalize(phoneNumber);
		AppLogger.log(this, "---> phoneNumber [" + phoneNumber + "]");
		boolean foundPhoneNumber = !"".equals(phoneNumber);
		
		// Without a phone number, the lock_outgoing option is removed from category pref_cate_1.
		if (!foundPhoneNumber) {
			PreferenceCategory targetCategory = (PreferenceCategory) findPreference("pref_cate_1");
			
			Preference lockOutgoingPref = this.findPreference("lock_outgoing");
			targetCategory.removePreference(lockOutgoingPref);
		}
		
		Preference enablePref = this.findPreference("enable");
		enablePref.setOnPreferenceClickListener(new EnablePrefClickListener(this));

		Preference screenManagerPref = findPreference("enable_screen_manager");
		screenManagerPref.setOnPreferenceClickListener(new ScreenManagerClickListener(this));
		
		CheckBoxPreference alwaysLockPref = (CheckBoxPreference) this.findPreference("always_lock");
		alwaysLockPref.setOnPreferenceChangeListener(new AlwaysLockChangeListener(this));
		
		CheckBoxPreference delayLockPref = (CheckBoxPreference) this.findPreference("delay_lock");
		delayLockPref.setOnPreferenceChangeListener(new DelayLockChangeListener(this));
		
		Preference patternPref = this.findPreference("pattern");
		patternPref.setOnPreferenceClickListener(new PatternClickListener(this));
		
		// Adds the exists or not-exists text, then a space, in front of the summary from the
		// resource.
		PatternChecker patternChecker = new PatternChecker(getContentResolver(), this);
		if (patternChecker.hasSavedPattern()) {
			patternPref.setSummary(getResources().getString(R.string.pref_pattern_exist) + " " + patternPref.getSummary());
		} else {
			patternPref.setSummary(getResources().getString(R.string.pref_pattern_notexist) + " " + patternPref.getSummary());
		}
		
		Preference passwordFindHintPref = this.findPreference("password_find_hint");
		passwordFindHintPref.setOnPreferenceClickListener(new PasswordFindHintClickListener(this));
		
		Preference passwordPref = this.findPreference("pwd");
		passwordPref.setOnPreferenceClickListener(new PasswordClickListener(this));
		
		CheckBoxPreference hideNotiIcon = (CheckBoxPreference) this.findPreference("hide_noti_icon");
		hideNotiIcon.setOnPreferenceChangeListener(new HideNotiIconChangeListener(this));
		
		ListPreference notiIconPref = (ListPreference) this.findPreference("noti_icon");
		notiIconPref.setOnPreferenceChangeListener(new NotiIconChangeListener(this));
		
		// Marked as visited each time the screen is created.
		settings.setSettingsVisited(true);
		ListPreference wallpaperPref = (ListPreference) this.findPreference("choose_wallpaper");
		wallpaperPref.setOnPreferenceChangeListener(new WallpaperChangeListener(this));

		String language = getResources().getConfiguration().locale.getLanguage();
		AppLogger.log(this, "locale:" + language);
		CheckBoxPreference enLocalePref = (CheckBoxPreference) this.findPreference("use_en_locale");
		enLocalePref.setOnPreferenceChangeListener(new EnLocaleChangeListener(this));

		PreferenceScreen screenFilterPref = (PreferenceScreen) this.findPreference("screen_filter");
		screenFilterPref.setOnPreferenceClickListener(new ScreenFilterClickListener(this));
		
		PreferenceScreen shareWithFriendsPref = (PreferenceScreen) this.findPreference("share_with_friends");
		shareWithFriendsPref.setOnPreferenceClickListener(new ShareFriendsClickListener(this));
		
		PreferenceScreen pwdFacePreviewPref = (PreferenceScreen) this.findPreference("pwd_face_preview");
		pwdFacePreviewPref.setOnPreferenceClickListener(new PwdFacePreviewClickListener(this));
		
		Preference pwdFaceIconPref = this.findPreference("pwd_face_icon");
		pwdFaceIconPref.setOnPreferenceClickListener(new PwdFaceIconClickListener(this));
		
		Preference faceInitDefaultPref = this.findPreference("pwd_face_init_default");
		faceInitDefaultPref.setOnPreferenceClickListener(new FaceInitDefaultClickListener(this));

		CheckBoxPreference autoLoginPref = (CheckBoxPreference) this.findPreference("auto_login");
		autoLoginPref.setOnPreferenceChangeListener(new AutoLoginChangeListener(this));
		
		CheckBoxPreference faceHideButtonPref = (CheckBoxPreference) this.findPreference("pwd_face_hide_btn");
		faceHideButtonPref.setOnPreferenceChangeListener(new FaceHideButtonChangeListener(this));
		
		Preference backupPref = this.findPreference("backup");
		backupPref.setOnPreferenceClickListener(new BackupClickListener(this));
		
		// Entries and entry values are set to the same array, so the value the restore listener
		// receives is the shown file name itself.
		String[] backupFiles = AppUtils.listSettingsFiles();
		
		ListPreference restorePref = (ListPreference) this.findPreference("restore");
		restorePref.setEntries(backupFiles);
		restorePref.setEntryValues(backupFiles);
		restorePref.setOnPreferenceChangeListener(new RestoreChangeListener(this));
		
		PreferenceScreen createLogPref = (PreferenceScreen) this.findPreference("create_log");
		createLogPref.setOnPreferenceClickListener(new CreateLogClickListener(this));
		
		// The family_app preference is always removed from category pref_cate_0.
		PreferenceCategory targetCategory3 = (PreferenceCategory) findPreference("pref_cate_0");
		Preference familyAppPref = this.findPreference("family_app");
		targetCategory3.removePreference(familyAppPref);
	}
	
	

	/**
	 * Dialog id 10 builds the stealth mode dialog for the stealth_mode checkbox; every other id
	 * gets the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 10:
			dialog = AppUtils.createStealthModeDialog(this, (CheckBoxPreference) this.findPreference("stealth_mode"));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is passed to AppUtils.handleBackKey instead of the default handling; all other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.handleBackKey(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles only request codes 1 and 2, and only with RESULT_OK; any other code or result does
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				AppLogger.log(getApplication(), "uri:" + data.getData().toString());
				// The returned URI is rebuilt from its string form before being used to read the
				// image.
				uri = Uri.parse(data.getData().toString());
				Bitmap photo = null;
				try {
				    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				    int width = photo.getWidth();
				    AppLogger.log(this, "width:" + photo.getWidth());
				    BitmapFactory.Options opt = new BitmapFactory.Options();
				    // The full bitmap above is decoded only to read its width. The stream is then
				    // decoded again at a reduced size: up to 1000 wide gives 1/2, up to 2000 gives
				    // 1/4, up to 4000 gives 1/8, so a 1500-wide image is stored 375 wide. Wider
				    // than 4000 gives 1/16.
				    if (width <= 1000) {
				    	opt.inSampleSize = 2;
				    } else if (width <= 2000) {
				    	opt.inSampleSize = 4;
				    } else if (width <= 4000) {
				    	opt.inSampleSize = 8;
				    } else {
				    	opt.inSampleSize = 16;
				    }
				    try (InputStream in = getContentResolver().openInputStream(uri)) {
				    	photo = BitmapFactory.decodeStream(in, null, opt);
				    }
				    // Saves as wallpaper.jpg in the app's private files directory with JPEG
				    // quality 80, replacing any earlier file of that name.
				    try (FileOutputStream out = openFileOutput("wallpaper.jpg", Context.MODE_PRIVATE)) {
				    	photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
				    }
			        
			        // clear the cached wallpaper held by PasswordActivity
			        PasswordActivity.cachedWallpaper = null;
				} catch (FileNotFoundException e) {
					// FileNotFoundException is caught before IOException because it is a subclass.
					// Both return without any message, while any other exception shows an error
					// toast.
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.msg_set_wallpaper_err_1), Toast.LENGTH_SHORT).show();
					return;
				}
				// Runs once decoding and saving succeeded. The path built here is the same file
				// openFileOutput wrote, because that method writes into getFilesDir(), the "files"
				// folder under the app's data directory.
				AppUtils.saveWallpaperFiles(this, null, this.getFilesDir().getParent() + "/files/wallpaper.jpg", true);
				// The choice value "2" is stored only after the image and the wallpaper files have
				// been saved.
				settings.setChooseWallpaper("2");
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_set_wallpaper), Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 2) {
			// For a lock icon, the picked image is decoded at full size only so its dimensions can
			// be checked.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				AppLogger.log(getApplication(), "uri:" + data.getData().toString());
				uri = Uri.parse(data.getData().toString());
				Bitmap photo = null;
				try {
				    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				    int width  = photo.getWidth();
				    int height = photo.getHeight();
				    AppLogger.log(this, "width:" + photo.getWidth() + ",height=" + height);
				    // accept only images 72 wide or square
				    if (!((width == 72) || (width == height))) {
				    	Toast.makeText(this, getResources().getString(R.string.msg_set_lockicon_err_1), Toast.LENGTH_LONG).show();
				    	return;
				    }
				    // The icon is decoded again with no sampling options, so it keeps its full
				    // size.
				    try (InputStream in = getContentResolver().openInputStream(uri)) {
				    	photo = BitmapFactory.decodeStream(in, null, null);
				    }
				    // Saved as cust_lockicon.jpg at quality 100, unlike the wallpaper's 80.
				    try (FileOutputStream out = openFileOutput("cust_lockicon.jpg", Context.MODE_PRIVATE)) {
				    	photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				    }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure shows the same error text as the wallpaper branch.
					Toast.makeText(this, getResources().getString(R.string.msg_set_wallpaper_err_1), Toast.LENGTH_SHORT).show();
					return;
				}
				// Stores the saved file's path as the icon value; since that path is not empty and
				// not one of the four names, showFaceIconDialog will select the sixth option next
				// time.
				settings.setLockIcon(this.getFilesDir().getParent() + "/files/cust_lockicon.jpg");
				// faceIconDialog is set only by showFaceIconDialog; an activity recreated while the
				// gallery was open has none to dismiss.
				if (faceIconDialog != null)
					faceIconDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_saved2), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
