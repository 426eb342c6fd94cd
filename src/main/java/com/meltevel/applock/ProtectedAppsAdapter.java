/*
 * Each cell is inflated once and then reused; its label and icon are looked up live from the
 * PackageManager by the record's package name. The static helpers packageOf and labelOf are also
 * called from outside the adapter.
 */
package com.meltevel.applock;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of ProtectedListActivity: icon and name of each locked app. The records come from
 * AppUtils.getLockedAppRecords, one HashMap per app with its "package_name".
 */
class ProtectedAppsAdapter extends BaseAdapter {
	final Context context;
	final ProtectedListActivity activity;
	/**
	 * Raw list of HashMap records; positions index straight into it.
	 */
	final List items;
	private final LayoutInflater inflater;

	ProtectedAppsAdapter(Context context, ProtectedListActivity activity, List items) {
		this.context = context;
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	static String packageOf(Object record) {
		// A record that is not a HashMap throws ClassCastException; a record without
		// "package_name" gives null.
		return (String) ((HashMap) record).get("package_name");
	}

	/**
	 * The installed app's label; the stored label, then the package name, when it cannot be read.
	 */
	static String labelOf(Context context, Object record) {
		String packageName = packageOf(record);
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return "" + pm.getApplicationLabel(info);
		} catch (Exception e) {
			Object label = ((HashMap) record).get("label");
			return label != null ? "" + label : packageName;
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.protected_list_item, parent, false);
		}
		Object record = items.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.protected_icon);
		TextView label = (TextView) convertView.findViewById(R.id.protected_label);
		label.setText(labelOf(context, record));
		try {
			icon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageOf(record)));
		} catch (PackageManager.NameNotFoundException e) {
			// Clearing the icon keeps a reused cell from showing the previous app's icon.
			icon.setImageDrawable(null);
		}
		return convertView;
	}
}
