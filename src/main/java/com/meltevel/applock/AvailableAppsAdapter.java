package com.meltevel.applock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevel.applock.model.AppListItem;
import com.meltevel.applock.util.AppUtils;

import java.util.List;

/**
 * Rows of AvailableListActivity: icon, name and the lock, alert and finger states read from the
 * activity's flag maps on every bind. A tap on the row toggles the lock (onListItemClick); the
 * alert, finger and brightness icons act on their own.
 */
class AvailableAppsAdapter extends BaseAdapter {
	final AvailableListActivity activity;
	final List items;
	private final LayoutInflater inflater;
	private final String applockLabel;

	AvailableAppsAdapter(AvailableListActivity activity, List items) {
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
		this.applockLabel = activity.getResources().getString(R.string.col_applock);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		AppItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.available_list, parent, false);
			holder = new AppItemViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.appName = (TextView) convertView.findViewById(R.id.text);
			holder.lockLabel = (TextView) convertView.findViewById(R.id.txt_applock);
			holder.lockIcon = (ImageView) convertView.findViewById(R.id.applock_onoff);
			holder.alertIcon = (ImageView) convertView.findViewById(R.id.fake_popup);
			holder.fingerIcon = (ImageView) convertView.findViewById(R.id.finger_popup);
			holder.brightnessIcon = (ImageView) convertView.findViewById(R.id.brightness);
			convertView.setTag(holder);
		} else {
			holder = (AppItemViewHolder) convertView.getTag();
		}

		AppListItem item = (AppListItem) items.get(position);
		holder.appName.setText(item.appName);
		holder.icon.setImageDrawable(item.icon);

		boolean locked = activity.lockStates != null && activity.lockStates.containsKey(item.packageName);
		holder.lockLabel.setText(applockLabel + (locked ? " ON" : " OFF"));
		holder.lockIcon.setImageResource(locked ? R.drawable.screenlock_on : R.drawable.screenlock_off);
		holder.lockIcon.setTag(locked);

		boolean alert = activity.alertFlags != null && activity.alertFlags.containsKey(item.packageName);
		holder.alertIcon.setImageResource(alert ? R.drawable.ic_alert : R.drawable.ic_alert_gray);
		holder.alertIcon.setTag(alert);

		boolean finger = activity.fingerFlags != null && activity.fingerFlags.containsKey(item.packageName);
		holder.fingerIcon.setImageResource(finger ? R.drawable.finger_on : R.drawable.finger_grey);
		holder.fingerIcon.setTag(finger);

		// Listeners are replaced on every bind, so a recycled view acts on the row it shows now.
		final AppItemViewHolder h = holder;
		holder.alertIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean on = !(Boolean) h.alertIcon.getTag();
				h.alertIcon.setImageResource(on ? R.drawable.ic_alert : R.drawable.ic_alert_gray);
				h.alertIcon.setTag(on);
				activity.applyFakePopup(position, on);
				lockWith(h, position, on);
			}
		});
		holder.fingerIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean on = !(Boolean) h.fingerIcon.getTag();
				h.fingerIcon.setImageResource(on ? R.drawable.finger_on : R.drawable.finger_grey);
				h.fingerIcon.setTag(on);
				activity.applyFingerPopup(position, on);
				lockWith(h, position, on);
			}
		});
		holder.brightnessIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showBrightnessDialog(position);
			}
		});

		return convertView;
	}

	/**
	 * Turning the alert or finger popup on also locks the app, as a popup only shows before a
	 * lock screen; turning it off leaves the lock as it is.
	 */
	private void lockWith(AppItemViewHolder holder, int position, boolean on) {
		if (on && !(Boolean) holder.lockIcon.getTag()) {
			AppListItem item = (AppListItem) items.get(position);
			holder.lockLabel.setText(applockLabel + " ON");
			holder.lockIcon.setImageResource(R.drawable.screenlock_on);
			holder.lockIcon.setTag(true);
			AppUtils.insertLockRecord(activity, item.packageName, item.appName, false);
			activity.sendServiceAction(1);
		}
		activity.reloadData();
	}
}
