/*
 * Shows the installed apps in a list where each row toggles app lock, fake popup, finger lock,
 * rotation lock and a per-app brightness filter. loadApps builds AppEntry lists on a worker
 * thread. The UI thread then rebuilds the feature maps through refreshData, and handler message 1
 * installs a new LockListAdapter. Rows are filled by ItemBinder and ItemViewUpdater, whose click
 * listeners call back into setFakePopup, setFingerLock, setRotationLock, sendServiceAction and
 * refreshData. A spinner picks the load mode or opens text search, and a floating hint shows the
 * first letter of the top row while scrolling.
 */
package com.meltevel.applock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.meltevel.applock.db.LockDbHelper;
import com.meltevel.applock.model.AppEntry;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppHelper;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.DateTextUtil;
import com.meltevel.applock.util.DialogCallback;
import com.meltevel.applock.util.DialogHelper;
import com.meltevel.applock.util.ImageTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class LockMgrFragment extends BaseFragment implements AbsListView.OnScrollListener {

	PackageManager packageManager = null;
	LockListAdapter listAdapter = null;
	List<AppEntry> filteredApps = null;
	/**
	 * Maps keyed by package name and rebuilt by refreshData from allApps. Row binding and
	 * countInMap test only key membership; brightness values are also read as inner maps.
	 */
	HashMap lockedApps = null;
	HashMap brightnessApps = null;
	HashMap rotationApps = null;
	HashMap fakeApps = null;
	HashMap fingerApps = null;
	private ListView listView = null;
	/**
	 * Count of visible system apps, refreshed in refreshData; the user-installed spinner count is
	 * the total minus this.
	 */
	private int systemAppCount = 0;
	private Timer hideTimer = null;
	private WindowManager windowManager;
	private boolean resumed;
	/**
	 * Latest seek bar progress from seekBarListener; the OK callback saves it and rejects values
	 * below 20.
	 */
	private int brightnessLevel = 30;
	private boolean forceBrightness = false;
	private boolean blockScreenOff = false;
	private boolean hasBrightnessSettings = false;
	/**
	 * Spinner index chosen last; 3 is the search entry, which onStart uses to reopen the search
	 * bar.
	 */
	private int filterPosition = 0;
	private Spinner filterSpinner = null;
	private HideHintTask hideHintTask = new HideHintTask();
	private boolean scrolled = false;
	private ProgressDialog loadingDialog;
	private EditText searchEdit = null;
	private View brightnessDialogView;
	/**
	 * Letter shown at the previous onScroll; the letter has to change before a hidden hint becomes
	 * visible again.
	 */
	private char lastLetter = 0;
	/**
	 * Lookup table indexed by the value that onScroll computes from a Hangul character.
	 */
	char[] initialJamo = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
			0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149,
			0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	private ImageTextButton settingsButton;
	private List<String> filterItems;
	private ArrayAdapter<String> filterAdapter;
	private boolean hintVisible;
	private TextView hintView;
	/**
	 * Full list from the last mode-0 load. Search and the feature maps work from it, while
	 * filteredApps holds what the list currently shows.
	 */
	private ArrayList<AppEntry> allApps;

	/**
	 * Counts the entries of allApps whose package is a key in map, and returns 0 while allApps is
	 * null; these counts label the spinner.
	 */
	private int countInMap(HashMap map) {
		int count = 0;
		if (allApps != null)
			for (AppEntry entry : allApps) {
				if (map.containsKey(entry.packageName))
					count++;
			}
		return count;
	}

	/**
	 * Shows the brightness setting dialog for the app at the given position.
	 * 
	 * @param position list position of the app
	 */
	final void showBrightnessDialog(final int position) {

		hasBrightnessSettings = false;

		LayoutInflater inflater = activity.getLayoutInflater();
		brightnessDialogView = inflater.inflate(
				R.layout.dialog_brightness_setting, null);

		final String packageName = ((AppEntry) listView
				.getItemAtPosition(position)).getPackageName();

		// Defaults used when no saved filter row exists. hasBrightnessSettings records whether one
		// was found, and that decides the initial seek bar, the check boxes and whether a clear
		// handler is passed.
		String level = "0", enableForceFlag = "0", blockScreenOffFlag = "";
		LockDbHelper helper = null;
		// Any exception while reading is printed and the dialog opens with the defaults; errors
		// from closing the helper in finally are ignored.
		try {
			helper = new LockDbHelper(activity);
			helper.open();
			Cursor cur = helper.getScreenFilter(packageName);
			if (cur != null && cur.moveToNext()) {
				level = cur.getString(cur.getColumnIndex("filter_level"));
				enableForceFlag = cur.getString(cur
						.getColumnIndex("enable_force_flag"));
				blockScreenOffFlag = cur.getString(cur
						.getColumnIndex("enable_block_screen_off"));
				hasBrightnessSettings = true;
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				helper.close();
			} catch (Exception e2) {
			}
		}

		// Reset before the saved flags are applied, because these fields outlive earlier dialogs.
		forceBrightness = false;
		blockScreenOff = false;

		if (hasBrightnessSettings)
			setBrightnessText(Integer.parseInt(level));

		SeekBar seekBar = (SeekBar) brightnessDialogView
				.findViewById(R.id.seekBar);

		// Attached before setProgress, so a saved level reaches brightnessLevel and the percentage
		// label through seekBarListener.
		seekBar.setOnSeekBarChangeListener(seekBarListener);

		if (hasBrightnessSettings)
			seekBar.setProgress(Integer.parseInt(level));
		else
			seekBar.setProgress(0);

		CheckBox forceBrightnessCheckBox = (CheckBox) brightnessDialogView
				.findViewById(R.id.enable_force_brightness);

		if (hasBrightnessSettings) {
			if ("1".equals(enableForceFlag)) {
				forceBrightness = true;
				forceBrightnessCheckBox.setChecked(true);
			}
		}

		forceBrightnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					forceBrightness = true;
				else
					forceBrightness = false;
			}

		});

		CheckBox blockScreenOffCheckBox = (CheckBox) brightnessDialogView
				.findViewById(R.id.enable_block_screen_off);

		if (hasBrightnessSettings) {
			if ("1".equals(blockScreenOffFlag)) {
				blockScreenOff = true;
				blockScreenOffCheckBox.setChecked(true);
			}
		}

		blockScreenOffCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// With no saved settings and the bar at 0, ticking block screen off moves the
					// bar to 100, which also updates brightnessLevel through the listener.
					if (!hasBrightnessSettings && brightnessLevel == 0) {
						seekBar.setProgress(100);
					}
					blockScreenOff = true;
				} else
					blockScreenOff = false;
			}

		});

		DialogCallback okCallback = new DialogCallback() {
			@Override
			public void onDialogDismissed(Dialog dialog) {
				// Levels below 20 are refused: a toast is shown, the bar moves to 40, and the
				// return skips both saving and dismiss. For example, level 15 leaves the bar at
				// 40%.
				if (brightnessLevel < 20) {
					Toast.makeText(
							activity,
							getResources().getString(R.string.msg_err_minimum),
							Toast.LENGTH_SHORT).show();
					seekBar.setProgress(40);
					return;
				}

				LockDbHelper helper = null;
				try {

					helper = new LockDbHelper(activity);
					helper.open();

					// Saves the level as a string along with both check box states, then sends
					// service action 10.
					helper.saveScreenFilter(packageName, brightnessLevel + "",
							forceBrightness, blockScreenOff);
					sendServiceAction(10);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						helper.close();
					} catch (Exception e2) {
					}
				}

				refreshData(true);
				sendServiceAction(10);
				dialog.dismiss();
			}
		};

		// Stays null when no saved settings exist, so no clear handler is passed for a new filter.
		DialogCallback clearListener = null;

		if (hasBrightnessSettings) {
			clearListener = new DialogCallback() {
				@Override
				public void onDialogDismissed(Dialog dialog) {
					LockDbHelper helper = new LockDbHelper(activity);
					helper.deleteScreenFilter(packageName);
					refreshData(true);
					sendServiceAction(10);
					dialog.dismiss();
				}
			};
		}

		DialogHelper.showCustomDialog(activity,
				getString(R.string.msg_brightness_title),
				brightnessDialogView, R.string.col_btn_clear, clearListener,
				okCallback);

	}

	/**
	 * Finds the package for a list position through the ListView, restores or deletes its fake
	 * popup entry, then sends service action 14. The position has to match the list's current
	 * adapter.
	 */
	final void setFakePopup(int position, boolean bFakePopup) {
		AppEntry entry = (AppEntry) listView.getItemAtPosition(position);
		String packageName = entry.getPackageName();
		if (bFakePopup)
			AppUtils.restoreFakePopupEntry(activity, packageName);
		else
			AppUtils.deleteFakePopupEntry(activity, packageName);

		sendServiceAction(14);
	}

	/**
	 * Same pattern as setFakePopup for finger lock, ending with service action 18.
	 */
	final void setFingerLock(int position, boolean bFingerPopup) {
		AppEntry entry = (AppEntry) listView.getItemAtPosition(position);
		String packageName = entry.getPackageName();
		if (bFingerPopup)
			AppUtils.restoreFingerPopupEntry(activity, packageName);
		else
			AppUtils.deleteFingerPopupEntry(activity, packageName);

		sendServiceAction(18);
	}

	/**
	 * Same pattern for rotation lock, ending with service action 11; RotationClickListener passes
	 * its row's binder position.
	 */
	final void setRotationLock(int position, boolean bRestore) {
		AppEntry entry = (AppEntry) listView.getItemAtPosition(position);
		String packageName = entry.getPackageName();
		if (bRestore)
			AppUtils.restoreRotationLockEntry(activity, packageName);
		else
			AppUtils.deleteRotationLockEntry(activity, packageName);

		sendServiceAction(11);
	}

	/**
	 * Shows the loading dialog, then on a worker thread fetches the ApplicationInfo list for mode
	 * and builds AppEntry items with a label and an icon. Packages whose name starts with
	 * com.meltevel are skipped. Only mode 0 rebuilds allApps, so other modes narrow filteredApps
	 * while the maps and counts still cover the full set.
	 */
	private void loadApps(final int mode) {

		loadingDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {

				List<ApplicationInfo> loadedApps = AppUtils.getAppListByMode(
						activity, mode);
				filteredApps = new ArrayList<AppEntry>();

				if (mode == 0)
					allApps = new ArrayList<AppEntry>();

				for (ApplicationInfo app : loadedApps) {
					String pkgName = app.packageName;

					if (pkgName.startsWith("com.meltevel"))
						continue;
					AppEntry entry = new AppEntry();

					entry.setPackageName(app.packageName);
					entry.setLabel(app.loadLabel(packageManager) + "");
					entry.setIcon(app.loadIcon(packageManager));
					filteredApps.add(entry);

					if (mode == 0)
						allApps.add(entry);
				}

				// Map rebuilding runs on the UI thread and its exceptions are swallowed. On the
				// first load the spinner adapter is created empty, so that refreshData's
				// updateFilterItems can then fill it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (filterAdapter == null)
								setFilterItems(null);

							refreshData(false);
						} catch (Exception e) {
						}
					}
				});

				// Message 1 hands the new list to the UI thread; message 3, 100 ms later, closes
				// the loading dialog.
				Message message = handler.obtainMessage(1);
				message.obj = filteredApps;
				handler.sendMessage(message);
				handler.sendEmptyMessageDelayed(3, 100);

			}
		});

		t.start();

	}

	/**
	 * Handles update and messages
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {

			// Message 1 carries a List<AppEntry> to show, and each time a new adapter is built
			// that sorts that list in place. Message 3 only dismisses the loading dialog, and
			// other codes are ignored.
			switch (message.what) {
			case 1:
				List<AppEntry> entries = (List<AppEntry>) message.obj;
				listAdapter = new LockListAdapter(activity, entries);
				listView.setAdapter(listAdapter);
				listView.setOnScrollListener(LockMgrFragment.this);
				break;
			case 3:
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Creates the spinner adapter from items, or empty when items is null, and attaches it;
	 * updateFilterItems does nothing until this has run.
	 */
	private void setFilterItems(List<String> items) {
		if (items != null)
			filterAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, items);
		else
			filterAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item);
		filterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterSpinner.setAdapter(filterAdapter);
	}

	/**
	 * Rebuilds the five feature maps from allApps through AppUtils, optionally redraws the rows so
	 * each one rebinds from the new maps, and recounts visible system apps before updating the
	 * spinner labels. It is passed false only right after a load, when message 1 installs a fresh
	 * adapter anyway.
	 */
	void refreshData(boolean notifyDataSetChanged) {

		lockedApps = AppUtils.filterLockedApps(activity, allApps);
		brightnessApps = AppUtils.filterScreenFilterApps(activity, allApps);
		rotationApps = AppUtils.filterRotationLockApps(activity, allApps);
		fakeApps = AppUtils.filterFakePopupApps(activity, allApps);
		fingerApps = AppUtils.filterFingerPopupApps(activity, allApps);

		if (notifyDataSetChanged && listAdapter != null)
			listAdapter.notifyDataSetChanged();

		systemAppCount = AppUtils.getVisibleSystemApps(activity).size();

		if(filterAdapter != null)
			updateFilterItems();

	}

	/**
	 * Writes level as a percentage into the dialog's label, so brightnessDialogView must already
	 * be inflated.
	 */
	private void setBrightnessText(int level) {
		TextView textView = (TextView) (brightnessDialogView
				.findViewById(R.id.txt_brightness_level));

		textView.setText(level + "%");
	}

	/**
	 * This function to capture the seek bar value change event and set text.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 still updates brightnessLevel but leaves the label unchanged.
			brightnessLevel = progress;

			if (brightnessLevel != 0) {
				setBrightnessText(progress);
			}
		}
	};

	/**
	 * Adapter over a list of AppEntry items, sorted in place by AppEntryComparator when it is
	 * built. The brightness, lock and rotation column labels are read once here and stay empty
	 * strings if reading fails.
	 */
	class LockListAdapter extends BaseAdapter {
		// outer fragment, used by the row binders
		final LockMgrFragment fragment = LockMgrFragment.this;
		private LayoutInflater inflater;
		List<AppEntry> items;
		String brightnessLabel = "";
		String applockLabel = "";
		String rotationLabel = "";

		public LockListAdapter(Context context, List<AppEntry> entries) {
			inflater = LayoutInflater.from(context);
			this.items = entries;

			try {
				brightnessLabel = getResources()
						.getString(R.string.col_brightness);
				applockLabel = getResources()
						.getString(R.string.col_applock);
				rotationLabel = getResources()
						.getString(R.string.col_rotation_lock);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Collections.sort(items, new AppEntry.AppEntryComparator());
		}

		class ViewHolder {
			TextView title;
			TextView brightnessText;
			TextView applockText;
			TextView rotationText;
			ImageView icon;
			ImageView fakeIcon;
			ImageView fingerIcon;
			ImageView rotationIcon;
			ImageView brightnessIcon;
			ImageView applockIcon;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row view and its ViewHolder from the view's tag, or inflates a new one
		 * and caches the holder there. Content is filled asynchronously: a new thread per call
		 * runs ItemBinder, which posts ItemViewUpdater to the UI thread, so until then a recycled
		 * view keeps what it last showed.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.available_list, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.brightnessText = (TextView) convertView
						.findViewById(R.id.txt_brightness);
				holder.applockText = (TextView) convertView
						.findViewById(R.id.txt_applock);
				holder.rotationText = (TextView) convertView
						.findViewById(R.id.txt_rotation_onoff);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.fakeIcon = (ImageView) convertView
						.findViewById(R.id.fake_popup);
				holder.fingerIcon = (ImageView) convertView
						.findViewById(R.id.finger_popup);

				holder.rotationIcon = (ImageView) convertView
						.findViewById(R.id.rotation_onoff);
				holder.brightnessIcon = (ImageView) convertView
						.findViewById(R.id.brightness);
				holder.applockIcon = (ImageView) convertView
						.findViewById(R.id.applock_onoff);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Thread t = new Thread(new ItemBinder(this, position, holder));
			t.start();

			return convertView;
		}

	}

	/**
	 * Finds the list and controls in the activity and sets up search, the settings button and the
	 * spinner. On first creation it loads apps in mode 0; otherwise it reuses filteredApps and the
	 * saved spinner labels. A service dialog appears when the lock service isn't running or the
	 * app is disabled, unless that dialog is turned off.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) activity.findViewById(R.id.lock_list);
		listView.setOnItemClickListener(itemClickListener);

		settingsButton = (ImageTextButton) activity
				.findViewById(R.id.btn_setting);
		// The brightness tip appears from the fourth run on, unless it has been suppressed.
		if (settings.getMainRunCount() >= 4 && !settings.isScreenFilterNeverShown(activity))
			DialogHelper.showBrightnessTip(activity);

		setupSearch();
		setupSettingsButton();
		setupFilterSpinner();

		if (filteredApps == null)
			loadApps(0);
		else {
			listAdapter = new LockListAdapter(activity, filteredApps);
			listView.setAdapter(listAdapter);
			setFilterItems(filterItems);
			listView.setOnScrollListener(this);
		}

		if ((!AppUtils.isLockServiceRunning(activity) || !settings.isEnabled())
				&& !settings.isServiceDialogDisabled()) {
			DialogHelper.showServiceDisabledDialog(activity);
		}
	}

	private void setupSettingsButton() {

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!AppHelper.isAppEnabled(activity))
					return;
				
				settings.setSettingsVisited(true);

				showFragment(SettingsFragment.class);
			}
		});
	}

	/**
	 * Inflates the floating letter hint and adds it to the window in a posted runnable, which also
	 * marks the fragment resumed; onDestroy removes it again. Also prepares the loading dialog and
	 * registers the refresh receiver that onDestroy unregisters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageManager = activity.getPackageManager();

		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hintView = (TextView) layoutInflater.inflate(
				R.layout.available_list_position, null);
		hintView.setVisibility(View.INVISIBLE);

		handler.post(new Runnable() {
			public void run() {
				resumed = true;
				// Not focusable and not touchable, so the overlay takes no input from the list
				// beneath it.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				windowManager.addView(hintView, layoutParams);
			}
		});

		initProgressDialog();
		registerRefreshReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lock, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (hideTimer != null) {
			hideTimer.cancel();
		}

		unregisterRefreshReceiver();

		resumed = false;
		windowManager.removeView(hintView);
		System.gc();
	}

	/**
	 * Hides the hint and stops onScroll from updating it until onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideHint();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		if (hideTimer != null)
			hideTimer.cancel();
	}

	/**
	 * While resumed, takes the first character of the top visible row's label, maps a Hangul
	 * character through initialJamo, and shows it in the hint. Each call restarts a 300 ms timer
	 * that hides the hint again. The hint only becomes visible after a scroll state change, and
	 * only when the letter differs from the last one. Errors such as an empty label are printed
	 * and ignored.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		try {
			if (resumed) {
				AppEntry entry = filteredApps.get(firstVisibleItem);
				char character = entry.getLabel().charAt(0);

				try {
					String blockName = Character.UnicodeBlock.of(character)
							.toString();
					if ("HANGUL_JAMO".equals(blockName)
							|| "HANGUL_SYLLABLES".equals(blockName)
							|| "HANGUL_COMPATIBILITY_JAMO".equals(blockName)) {
						// For example, character 44032 + 2 * 588 = 45208 gives index 2. An index
						// outside the table throws, which the inner catch prints, and the
						// character stays unchanged.
						int initialIndex = (character - 44032) / 588;
						character = initialJamo[initialIndex];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!hintVisible && character != lastLetter && scrolled) {
					hintVisible = true;
					hintView.setVisibility(View.VISIBLE);
				}
				hintView.setText(Character.valueOf(character)
						.toString());
				handler.removeCallbacks(hideHintTask);
				handler.postDelayed(hideHintTask, 300);
				lastLetter = character;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set on the first scroll state change, so onScroll calls made during the first layout never
	 * show the hint.
	 */
	public void onScrollStateChanged(AbsListView v, int state) {
		scrolled = true;
	}

	/**
	 * Helper class for hiding hint.
	 */
	private final class HideHintTask implements Runnable {
		public void run() {
			hideHint();
		}
	}

	private void hideHint() {
		if (hintVisible) {
			hintVisible = false;
			hintView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts AppLockService with an int extra named action; this document sends the codes 1, 10,
	 * 11, 14 and 18.
	 */
	public void sendServiceAction(int action) {
		Intent intent = new Intent(activity, AppLockService.class);
		intent.putExtra("action", action);
		activity.startService(intent);
	}

	/**
	 * Cancelable, so the user can close it before message 3 does.
	 */
	private void initProgressDialog() {
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(getResources()
				.getString(R.string.msg_dialog_1));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
	}

	/**
	 * Until the settings screen has been visited, highlights the settings button and animates it
	 * after one second. Also refreshes the spinner labels and restores the search bar when search
	 * was the last filter. After more than five runs, it opens the spinner once as a guide and
	 * records that the guide was shown.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MainActivity) getActivity()).hideBackButton();
		if (!settings.isSettingsVisited()) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					settingsButton.startAnimation(animation);
				}
			}, 1000);
			settingsButton
					.setBackgroundResource(R.drawable.selector_btn_light_green_holo);
		}

		updateFilterItems();
		
		if(filterPosition == 3) {
			showSearchBar(false);
		}

		if (settings.getMainRunCount() > 5 && !settings.isFilterGuideShown()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if(filterSpinner != null)
							filterSpinner.performClick();
					} catch (Exception e) {
					}
					settings.setFilterGuideShown(true);
				}
			}, 1000);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		hideKeyboard();
		resumed = false;
	}

	/**
	 * Any broadcast with this action reloads the maps and redraws the rows through
	 * refreshReceiver.
	 */
	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.meltevel.applock.refresh.lock.screen");
		AppUtils.registerOwnReceiver(activity, refreshReceiver, intentFilter);
	}

	private void unregisterRefreshReceiver() {
		try {
			if (refreshReceiver != null)
				activity.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps spinner positions to load modes: 0 to 0, 1 to 6, 2 to 7, 4 to 1, 5 to 2, 6 to 3, 7 to 4
	 * and 8 to 5. Position 3 opens the search bar instead of loading. Choosing the current
	 * position again does nothing, so picking 5 twice loads mode 2 only once.
	 */
	private void setupFilterSpinner() {

		filterSpinner = (Spinner) activity.findViewById(R.id.spinner_filter);
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (filterPosition != position) {
					int mode = 0;
					switch (position) {
					case 0:
						break;
					case 1:
						mode = 6;
						break;
					case 2:
						mode = 7;
						break;
					case 3:
						showSearchBar(true);
						break;
					case 4:
						mode = 1;
						break;
					case 5:
						mode = 2;
						break;
					case 6:
						mode = 3;
						break;
					case 7:
						mode = 4;
						break;
					case 8:
						mode = 5;
						break;
					}

					if (position != 3)
						loadApps(mode);

				}

				// Updated even when unchanged, so onStart can tell whether search was the last
				// choice.
				filterPosition = position;

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		filterSpinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Swaps the spinner for the search layout and focuses the field; the keyboard is requested
	 * only when the user picks search, not when onStart restores it.
	 */
	private void showSearchBar(boolean showKeyboard) {
		final View filter = activity.findViewById(R.id.spinner_filter);
		filter.setVisibility(View.GONE);
		activity.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		searchEdit.requestFocus();
		if(showKeyboard) {
			InputMethodManager mgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
	
			mgr.showSoftInput(searchEdit, 0);
		}
	}

	/**
	 * process search event
	 */
	private void setupSearch() {

		searchEdit = (EditText) activity.findViewById(R.id.editSearchStr);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				String searchStr = s.toString();
				// When DateTextUtil.trim gives an empty string, the list keeps its previous
				// results.
				if (!"".equals(DateTextUtil.trim(searchStr))) {

					filterApps(s.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Enter, Next or Done only close the keyboard and consume the event,
						// because filtering already ran as the text changed.
						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
								|| (actionId == EditorInfo.IME_ACTION_NEXT)
								|| (actionId == EditorInfo.IME_ACTION_DONE)) {
							hideKeyboard();

							return true;
						}

						return false;
					}
				});

		ImageButton closeBtn = (ImageButton) activity
				.findViewById(R.id.closeSearch);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});
		
		// A hint view is shown when the stored password equals "7777".
		if("7777".equals(settings.getPassword())) {
			activity.findViewById(R.id.txt_pwd_change_hint).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the spinner again and selects position 0, which reloads mode 0 through the spinner
	 * listener when search was the previous position, then clears the text and the keyboard.
	 */
	private void closeSearch() {
		final View filter = activity.findViewById(R.id.spinner_filter);
		filter.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.search_layout).setVisibility(View.GONE);
		filterSpinner.setSelection(0);
		searchEdit.setText("");
		hideKeyboard();
	}

	private void hideKeyboard() {
		try {

			InputMethodManager mgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			mgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the apps whose label contains the search text, ignoring case.
	 * 
	 * @param searchStr text to look for
	 */
	private void filterApps(String searchStr) {
		// Case-insensitive substring match over allApps, so "cal" matches "Calendar". The result
		// replaces filteredApps, which onScroll then reads, and it is shown through message 1 as a
		// new adapter.
		try {
			filteredApps = new ArrayList<AppEntry>();

			for (AppEntry entry : allApps) {
				String label = entry.label;
				if (label != null
						&& label.toLowerCase().indexOf(searchStr.toLowerCase()) != -1) {
					filteredApps.add(entry);
				}
			}

			Message message = handler.obtainMessage(1);
			message.obj = filteredApps;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping a row toggles app lock the same way AppLockClickListener does, using the ViewHolder
	 * cached in the row view's tag, and afterwards may ask for a review.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!AppHelper.isAppEnabled(activity))
				return;
			
			onUserAction();
			
			AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
			String packageName = entry.getPackageName();
			String appName = entry.getLabel();
			LockListAdapter.ViewHolder holder = (LockListAdapter.ViewHolder) view.getTag();
			String applockLabel = getResources()
					.getString(R.string.col_applock);
			// ItemViewUpdater stores a Boolean here. A row not yet bound has no tag: its state is
			// then read from lockedApps, as the binder would set it.
			Object lockTag = holder.applockIcon.getTag();
			boolean locked = lockTag != null ? (Boolean) lockTag : lockedApps.containsKey(packageName);
			if (!locked) {
				holder.applockText.setText(applockLabel + " ON");
				holder.applockIcon.setImageResource(R.drawable.screenlock_on);
				holder.applockIcon.setTag(true);
				AppUtils.insertLockRecord(activity, packageName, appName,
						true);
			} else {
				holder.applockText.setText(applockLabel + " OFF");
				holder.applockIcon.setImageResource(R.drawable.screenlock_off);
				holder.applockIcon.setTag(false);
				AppUtils.removeLockRecord(activity, packageName, appName,
						false);

				// fakepopup 비활성화
				setFakePopup(position, false);

				holder.fakeIcon.setImageResource(R.drawable.ic_alert_gray);
				holder.fakeIcon.setTag(false);

				// fingerpopup 비활성화
				setFingerLock(position, false);

				holder.fingerIcon.setImageResource(R.drawable.finger_grey);
				holder.fingerIcon.setTag(false);
			}

			sendServiceAction(1);

			refreshData(true);
			
			requestReview();
		}
	};

	/**
	 * Asks for a Play in-app review only with a network connection, from the eighth run on, and
	 * while review requests are enabled; ads are switched off first. The review flow launches only
	 * after requestReviewFlow succeeds with a non-null ReviewInfo, and ReviewListener handles its
	 * completion.
	 */
	private void requestReview() {
		if(!AppUtils.isNetworkConnected(activity))
			return;
		
		if(settings.getMainRunCount() >= 8 && settings.isReviewRequestEnabled()) {
			MainActivity.adsEnabled = false;
			
			final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
			reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
			    if (task.isSuccessful()) {

			        ReviewInfo reviewInfo = task.getResult();

			        if (reviewInfo != null) {
			            reviewManager.launchReviewFlow(activity, reviewInfo)
			                    .addOnCompleteListener(new ReviewListener(LockMgrFragment.this));
			        }

			    }
			});
				
		}
	}

	/**
	 * Rebuilds the nine spinner labels in the order setupFilterSpinner expects: all, system,
	 * user-installed, search, then the counts of locked, brightness, rotation, fake popup and
	 * finger apps. For example, 120 apps with 30 system gives 90 user-installed. Does nothing
	 * before setFilterItems has created the adapter.
	 */
	private void updateFilterItems() {
		if (filterAdapter != null) {
			filterItems = new ArrayList<String>();
			// The total comes from allApps but only once filteredApps exists, so before the first
			// load it is 0.
			int all = filteredApps != null ? allApps.size() : 0;
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_all) , ""+all));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_system) , ""+systemAppCount));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_user_install) ,
					"" + (all - systemAppCount)));

			filterItems.add(getResources().getString(
					R.string.col_search));

			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_protected) , "" + countInMap(lockedApps)));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_screen) , "" + countInMap(brightnessApps)));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_rotation) , "" + countInMap(rotationApps)));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_fake) , "" + countInMap(fakeApps)));
			filterItems.add(DateTextUtil.formatCount(getResources().getString(
					R.string.col_filter_finger) , "" + countInMap(fingerApps)));

			// The labels are cleared and reinserted at their indexes, so the spinner keeps the
			// same adapter object.
			filterAdapter.clear();

			for (int i = 0; i < filterItems.size(); i++) {
				filterAdapter.insert(filterItems.get(i), i);
			}
			filterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the lock data and updates the list when a refresh broadcast arrives.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData(true);
		}
	};
}
