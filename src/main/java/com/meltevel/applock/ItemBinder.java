/*
 * Runs on a background thread that LockListAdapter.getView starts for each row. It reads the row's
 * label, icon and package name from the adapter's items at its position, then posts an
 * ItemViewUpdater to the UI thread to fill the row's views.
 */
package com.meltevel.applock;

import android.graphics.drawable.Drawable;

import com.meltevel.applock.model.AppEntry;

class ItemBinder implements Runnable {
	final LockMgrFragment.LockListAdapter adapter;
	final int position;
	final LockMgrFragment.LockListAdapter.ViewHolder holder;
	
	ItemBinder(LockMgrFragment.LockListAdapter adapter, int position, LockMgrFragment.LockListAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void run() {
		AppEntry entry = adapter.items.get(position);
		String label = entry.getLabel();
		Drawable icon = entry.getIcon();
		String packageName = entry.getPackageName();
		
		adapter.fragment.activity.runOnUiThread(new ItemViewUpdater(this, label, icon, packageName));
	}
}
