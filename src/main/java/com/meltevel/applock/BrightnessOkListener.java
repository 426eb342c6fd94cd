package com.meltevel.applock;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.meltevel.applock.db.LockDbHelper;

/**
 * Saves the package's screen filter row (level and the two flags) and tells the service with
 * action 10. Levels below 20 are refused: the bar moves to 40 and the dialog stays open.
 */
class BrightnessOkListener implements View.OnClickListener {
	final AvailableListActivity activity;
	final SeekBar seekBar;
	final String packageName;

	BrightnessOkListener(AvailableListActivity activity, SeekBar seekBar, String packageName) {
		this.activity = activity;
		this.seekBar = seekBar;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view) {
		int level = seekBar.getProgress();
		if (level < 20) {
			Toast.makeText(activity, activity.getResources().getString(R.string.msg_err_minimum),
					Toast.LENGTH_SHORT).show();
			seekBar.setProgress(40);
			return;
		}

		LockDbHelper helper = null;
		try {
			helper = new LockDbHelper(activity);
			helper.open();
			helper.saveScreenFilter(packageName, level + "", activity.forceBrightnessEnabled,
					activity.blockScreenOffEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				helper.close();
			} catch (Exception e2) {
			}
		}

		activity.sendServiceAction(10);
		activity.brightnessDialog.dismiss();
	}
}
