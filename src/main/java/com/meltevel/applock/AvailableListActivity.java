package com.meltevel.applock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltevel.applock.db.FingerPopupDb;
import com.meltevel.applock.db.LockDbHelper;
import com.meltevel.applock.db.RotationLockDb;
import com.meltevel.applock.model.AppListItem;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppConstants;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppLogger;
import com.meltevel.applock.util.AppUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Tab page listing installed apps with per-app lock toggles. While scrolling, it overlays a letter
 * showing where the first visible entry sits alphabetically.
 */
public class AvailableListActivity extends ListActivity implements AbsListView.OnScrollListener {
	
	private static final int MODE_NONE = 0;
	private static final int MODE_DEFAULT = 0;
	
	private static final int STATE_UNLOCKED = 0;
	private static final int STATE_LOCKED = 1;
	private static final int STATE_FORCE = 2;
	private static final int STATE_BLOCK = 3;
	
	PackageManager packageManager=null;
	AvailableAppsAdapter adapter=null;
	
	AppPrefs licenseChecker;
	
	private static int maxItemsPerPage = 4;
	
	List appList = null;
	HashMap lockStates = null;
	HashMap rotationLockFlags = null;
	HashMap screenOffFlags = null;
	HashMap alertFlags = null;
	HashMap fingerFlags = null;
	
	int scrollThreshold = 30;
	
	private boolean indicatorVisible;
	private int pendingCount;
	private int pendingTotal;
	WindowManager windowManager;
	TextView positionIndicator;
	
	boolean resumed;

	boolean forceBrightnessEnabled = false;
	boolean blockScreenOffEnabled = false;
	Dialog brightnessDialog;
	boolean settingsFound = false;
	
	/**
	 * One shared task object, so removeCallbacks in onScroll can cancel the pending hide before
	 * posting it again.
	 */
	private HideIndicatorTask hideIndicatorTask = new HideIndicatorTask(this);
	private char lastLetter = 0;
	// Hangul initial consonants (choseong), indexed by (syllable - 0xAC00) / 588
	private char[] hangulInitials = new char[] { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	Handler handler = new IndicatorHandler(this);
	
	SeekBar.OnSeekBarChangeListener brightnessListener = new BrightnessSeekListener(this);
	
	
	/**
	 * Re-reads every per-app flag map from storage. It runs from onResume so changes made on other
	 * tabs show up, and it refreshes the adapter only once it exists.
	 */
	final void reloadData() {
		
		lockStates = AppUtils.getLockedPackages(this);
		rotationLockFlags = AppUtils.getRotationLockPackages(this);
		screenOffFlags = AppUtils.loadScreenOffFlags(this);
		alertFlags = AppUtils.getFakePopupPackages(this);
		fingerFlags = AppUtils.loadFingerFlags(this);
		
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The item is looked up by list position, so position must come from the current list
	 * contents. Every path ends with service action 14 so the service picks up the change.
	 */
	final void applyFakePopup(int position, boolean enabled) {
		String pkgName = ((AppListItem) getListView().getItemAtPosition(position)).packageName;
		
		if (enabled == true) {
			AppUtils.restoreFakePopupEntry(this, pkgName);
		} else {
			AppUtils.deleteFakePopupEntry(this, pkgName);
		}
		sendServiceAction(14);
		
	}
	
	private void showTrialExpiredDialog() {
		if (licenseChecker.isTrialExpired()) {
			AppUtils.createTrialExpiredDialog(this).show();
		}
	}
	
	/**
	 * Builds a fresh dialog on each call. When no settings row exists for the package, it keeps
	 * the defaults (brightness 0, flags off) and disables the Init button.
	 */
	void showBrightnessDialog(int position) {
		brightnessDialog = new Dialog(this);
		settingsFound = false;
		
		String pkgName = ((AppListItem) getListView().getItemAtPosition(position)).packageName;
		
		LockDbHelper db = null;
		String brightnessValue = "0";
		String enableForceFlag = "0";
		String enableBlockScreenOff = "";
		
		try {
			db = new LockDbHelper(this);
			db.open();
			Cursor cursor = db.querySettings(pkgName);
			// Only the first row is read; settingsFound records whether one existed.
			if (cursor!=null && cursor.moveToNext()) {
				brightnessValue = cursor.getString(cursor.getColumnIndex("filter_level"));
				enableForceFlag = cursor.getString(cursor.getColumnIndex("enable_force_flag"));
				
				enableBlockScreenOff = cursor.getString(cursor.getColumnIndex("enable_block_screen_off"));
				
				settingsFound = true;
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { db.close(); } catch (Exception ignored) {}
		}
		
		brightnessDialog.setContentView(R.layout.dialog_brightness_setting);
		brightnessDialog.setTitle(getResources().getString(R.string.msg_brightness_title));
		
		// These fields are reset on every open so values from a previously shown package never
		// carry over; the checkbox listeners update them afterwards.
		forceBrightnessEnabled = false;
		blockScreenOffEnabled = false; 
		
		// filter_level is parsed as an integer and shown as a percentage, e.g. "40" becomes "40%".
		if (settingsFound) {
			showBrightnessLevel(Integer.parseInt(brightnessValue));
		}
		
		SeekBar seekBar = (SeekBar) brightnessDialog.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(brightnessListener);
		if (settingsFound) {
			seekBar.setProgress(Integer.parseInt(brightnessValue));
		} else {
			seekBar.setProgress(0);
		}
		
		CheckBox checkboxForceBrightness = (CheckBox) brightnessDialog.findViewById(R.id.enable_force_brightness);
		if (settingsFound && ("1".equals(enableForceFlag)) ) {
			forceBrightnessEnabled = true;
			checkboxForceBrightness.setChecked(true);
		}
		checkboxForceBrightness.setOnCheckedChangeListener(new ForceBrightnessListener(this));

		
		CheckBox checkboxBlockScreenOff = (CheckBox) brightnessDialog.findViewById(R.id.enable_block_screen_off);
		if (settingsFound && ("1".equals(enableBlockScreenOff)) ) {
			blockScreenOffEnabled = true;
			checkboxBlockScreenOff.setChecked(true);
		}
		checkboxBlockScreenOff.setOnCheckedChangeListener(new BlockScreenOffListener(this, seekBar));
		
		Button btnOk = (Button) brightnessDialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new BrightnessOkListener(this, seekBar,pkgName));
		
		Button btnInit = (Button) brightnessDialog.findViewById(R.id.btn_init);
		btnInit.setOnClickListener(new BrightnessInitListener(this, pkgName));
		if (!settingsFound) {
			btnInit.setEnabled(false);
		} else {
			btnInit.setEnabled(true);
		}

		Button btnCancel = (Button) brightnessDialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new BrightnessCancelListener(this));
		
		brightnessDialog.show();
		
	}
	
	
	/**
	 * Unchecking deletes the package's row instead of storing a false value. Either way the
	 * service gets action 18.
	 */
	final void applyFingerPopup(int position, boolean isChecked) {
		
		String pkgName = ((AppListItem) getListView().getItemAtPosition(position)).packageName;
		
		if (isChecked == true) {
			AppUtils.restoreFingerPopupEntry(this, pkgName);
		} else {
			new FingerPopupDb(this).delete(pkgName);
		}
		
		sendServiceAction(18);
	}
	
	
	private void showPremiumDialog() {
		if (!AppConstants.isPremium) {
			AppUtils.createPremiumDialog(this).show();
		}
	}
	
	
	final void showBrightnessLevel(int value) {
		TextView txtBrightnessLevel = (TextView) brightnessDialog.findViewById(R.id.txt_brightness_level);
		txtBrightnessLevel.setText(value+"%");
	}
	
	/**
	 * Same pattern as applyFingerPopup, but it notifies the service with action 11.
	 */
	private void applyRotationLock(int position, boolean isChecked) {
		
		String pkgName = ((AppListItem) getListView().getItemAtPosition(position)).packageName;
		
		if (isChecked == true) {
			AppUtils.restoreRotationLockEntry(this, pkgName);
		} else {
			new RotationLockDb(this).delete(pkgName);
		}
		
		sendServiceAction(11);

	}
	
	private void showFirstRunDialog() {
		AppUtils.createFirstRunDialog(this).show();
	}
	
	private void showHelpDialog() {
		AppUtils.createHelpDialog(this).show();
	}
	
	/**
	 * Guarded by indicatorVisible so repeated hide posts don't touch the view again.
	 */
	final void hideIndicator() {
		if(indicatorVisible) {
			indicatorVisible = false;
			positionIndicator.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * All service commands go through startService with an int "action" extra. The service is
	 * started if it is not already running.
	 */
	public final void sendServiceAction(int action) {
		Intent intent = new Intent(this, AppLockService.class);	
		intent.putExtra("action", action);
		startService(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(this, "onCreate()");
		
		super.onCreate(savedInstanceState);

		packageManager = getPackageManager();
		licenseChecker = new AppPrefs(this);
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		// These flags are loaded here because onResume reloads them together with lockStates.
		getListView().setFastScrollEnabled(true);

		rotationLockFlags = AppUtils.getRotationLockPackages(this);
		screenOffFlags = AppUtils.loadScreenOffFlags(this);
		alertFlags = AppUtils.getFakePopupPackages(this);
		fingerFlags = AppUtils.loadFingerFlags(this);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it starts hidden and is shown only while scrolling.
		positionIndicator = (TextView) inflater.inflate(R.layout.available_list_position, null);
		positionIndicator.setVisibility(View.INVISIBLE);
		
		handler.post(new LoadAppsRunnable(this));

		// The expiry dialog is shown on top of the list; loading still continues.
		if (licenseChecker.isTrialExpired()) {
			AppUtils.createTrialExpiredDialog(this).show();
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Id 0 is the loading dialog that onStart shows before the loader thread starts.
			case 0 : 
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.msg_dialog_1));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);	
				dialog = progressDialog;
				break;
			case 1 : 
				dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_buy_app_title).setMessage(R.string.dialog_buy_app_msg).setPositiveButton(android.R.string.ok, new BuyDialogPositiveListener(this)).setNegativeButton(android.R.string.cancel, new BuyDialogNegativeListener(this)).create(); 
				break;
		}
		return dialog;
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.log(this, "onDestroy()");
		resumed = false;
		windowManager.removeView(positionIndicator);
		System.gc();
	}
	
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is routed to AppUtils.handleBackKey instead of finishing the activity; other keys
    	// get the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		AppUtils.handleBackKey(this);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		
		AppListItem item = (AppListItem) listView.getItemAtPosition(position);
		String pkgName = item.packageName;
		String appName = item.appName;
		
		// The lock icon's tag holds the row's current lock state as a Boolean, and the click
		// toggles it.
		AppItemViewHolder holder = (AppItemViewHolder) view.getTag();
		
		String appLockLabel = getResources().getString(R.string.col_applock);
		
		if ((Boolean) holder.lockIcon.getTag() == false) {
			holder.lockLabel.setText(appLockLabel + " ON");
			holder.lockIcon.setImageResource(R.drawable.screenlock_on);
			holder.lockIcon.setTag(true);
			
			AppUtils.insertLockRecord(this, pkgName, appName, true);
		} else {
			holder.lockLabel.setText(appLockLabel + " OFF");
			holder.lockIcon.setImageResource(R.drawable.screenlock_off);
			holder.lockIcon.setTag(false);
			AppUtils.removeLockRecord(this, pkgName, appName, false);
			
			applyFakePopup(position,false);
			
			holder.alertIcon.setImageResource(R.drawable.ic_alert_gray);
			holder.alertIcon.setTag(false);
			applyFingerPopup(position, false);
			
			holder.fingerIcon.setImageResource(R.drawable.finger_grey);
			holder.fingerIcon.setTag(false);
		}
		
		// Reloaded after the change so the map matches what was just saved; then the service gets
		// action 1.
		lockStates = AppUtils.getLockedPackages(this);
		sendServiceAction(1);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		AppLogger.log(this, "onPause()");
		hideIndicator();
		resumed = false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.log(this, "onResume()");
		resumed = true;
		
		reloadData();
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// Scroll events that arrive outside the resumed state are ignored.
			if (resumed)  {
				char firstLetter = ((AppListItem) appList.get(firstVisibleItem)).appName.charAt(0);

				try {
					String unicodeBlock = Character.UnicodeBlock.of(firstLetter).toString();
					if (("HANGUL_JAMO".equals(unicodeBlock)) || ("HANGUL_SYLLABLES".equals(unicodeBlock)) || ("HANGUL_COMPATIBILITY_JAMO".equals(unicodeBlock))) {
						// Example: 0xB098 minus 0xAC00 is 1176, and 1176 / 588 = 2, giving 0x3134.
						// Jamo-block letters give a negative index. The catch below absorbs it and
						// the letter stays unchanged.
						int syllableIndex = firstLetter - 44032;
						int headIndex = syllableIndex / 588;
						firstLetter = hangulInitials[headIndex];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The indicator is made visible only when the leading letter changes. Scrolling
				// within one letter doesn't bring a hidden indicator back.
				if ((!indicatorVisible) && (firstLetter != lastLetter)) {
					indicatorVisible = true;
					positionIndicator.setVisibility(View.VISIBLE);
				}
				positionIndicator.setText(Character.valueOf(firstLetter).toString());
				// Debounce: each scroll event pushes the hide back, so the indicator disappears
				// 300 ms after the last one.
				handler.removeCallbacks(hideIndicatorTask);
				handler.postDelayed(hideIndicatorTask, 300);
				lastLetter = firstLetter;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.log(this, "onStart()");

		// The progress dialog (id 0) is shown before the loader thread starts. Loading is repeated
		// on every start, not just the first.
		showDialog(0);
		new Thread(new AppLoaderThread(this)).start();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		AppLogger.log(this, "onStop()");
		
		resumed = false;
	}
}
