/*
 * Fills one list row on the UI thread from the fragment's feature maps and wires the row's five
 * icons to their click listeners. For each feature it checks whether the row's package is a key in
 * the matching map (fake popup, finger, rotation, brightness, app lock) and picks the on or off
 * image and label. The Boolean tags it stores on the fake, finger, rotation and lock icons are
 * what the listeners later read as the current state. Each listener keeps this updater to reach
 * the package name, label, list position and view holder.
 */
package com.meltevel.applock;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

class ItemViewUpdater implements Runnable {
	final ItemBinder binder;
	final String label;
	final Drawable icon;
	final String packageName;

	ItemViewUpdater(ItemBinder binder, String label, Drawable icon, String packageName) {
		this.binder = binder;
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		LockMgrFragment fragment = binder.adapter.fragment;
		LockMgrFragment.LockListAdapter adapter = binder.adapter;
		LockMgrFragment.LockListAdapter.ViewHolder holder = binder.holder;
		holder.title.setText(label);
		holder.icon.setImageDrawable(icon);

		boolean isFakeON = false;
		if (fragment.fakeApps.containsKey(packageName)) {
			isFakeON = true;
			holder.fakeIcon.setImageResource(R.drawable.ic_alert);
			holder.fakeIcon.setTag((Boolean) isFakeON);
		} else {
			isFakeON = false;
			holder.fakeIcon.setImageResource(R.drawable.ic_alert_gray);
			holder.fakeIcon.setTag((Boolean) isFakeON);
		}

		boolean isFingerON = false;
		if (fragment.fingerApps.containsKey(packageName)) {
			isFingerON = true;
			holder.fingerIcon.setImageResource(R.drawable.finger_on);
			holder.fingerIcon.setTag((Boolean) isFingerON);
		} else {
			isFingerON = false;
			holder.fingerIcon.setImageResource(R.drawable.finger_grey);
			holder.fingerIcon.setTag((Boolean) isFingerON);
		}

		boolean isRotationON = false;
		if (fragment.rotationApps.containsKey(packageName)) {
			isRotationON = true;

			holder.rotationText.setText(adapter.rotationLabel + " ON");
			holder.rotationIcon.setImageResource(R.drawable.rotation_on);
			holder.rotationIcon.setTag((Boolean) isRotationON);
		} else {
			isRotationON = false;

			holder.rotationText.setText(adapter.rotationLabel + " OFF");
			holder.rotationIcon.setImageResource(R.drawable.rotation_off);
			holder.rotationIcon.setTag((Boolean) isRotationON);
		}

		// A brightness entry is itself a map. Its filter_level and enable_block_screen_off strings
		// build the label: for example, level "50" with flag "1" gives the column label followed
		// by " 50%/ON". The brightness icon gets no tag because its listener only opens the
		// dialog.
		if (fragment.brightnessApps.containsKey(packageName)) {
			String sLevel = (String) ((HashMap) fragment.brightnessApps
					.get(packageName)).get("filter_level");

			String blockScreenOffFlag = (String) ((HashMap) fragment.brightnessApps
					.get(packageName)).get("enable_block_screen_off");

			sLevel = adapter.brightnessLabel + " " + sLevel + "%";
			if ("1".equals(blockScreenOffFlag))
				sLevel += "/ON";
			else
				sLevel += "/OFF";

			holder.brightnessText.setText(sLevel);
			holder.brightnessIcon.setImageResource(R.drawable.brightness);
		} else {
			holder.brightnessText.setText(adapter.brightnessLabel
					+ " Default/OFF");
			holder.brightnessIcon.setImageResource(R.drawable.brightness_grey);
		}

		if (fragment.lockedApps.containsKey(packageName)) {
			holder.applockText.setText(adapter.applockLabel + " ON");
			holder.applockIcon.setImageResource(R.drawable.screenlock_on);
			holder.applockIcon.setTag(true);
		} else {
			holder.applockText.setText(adapter.applockLabel + " OFF");
			holder.applockIcon.setImageResource(R.drawable.screenlock_off);
			holder.applockIcon.setTag(false);
		}

		// Listeners are replaced on every bind, so a recycled row view does not keep handlers for
		// the row it showed before.
		holder.fakeIcon.setOnClickListener(new LockClickListener(this));
		holder.fingerIcon.setOnClickListener(new FingerClickListener(this));
		holder.rotationIcon.setOnClickListener(new RotationClickListener(this));
		holder.brightnessIcon.setOnClickListener(new BrightnessClickListener(this));
		holder.applockIcon.setOnClickListener(new AppLockClickListener(this));
	}
}
