package com.meltevel.applock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a locked app opens it; the lock service then asks for the password as for any start.
 */
class ProtectedItemClickListener implements AdapterView.OnItemClickListener {
	final ProtectedListActivity activity;

	ProtectedItemClickListener(ProtectedListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String packageName = ProtectedAppsAdapter.packageOf(parent.getItemAtPosition(position));
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}
}
