/*
 * Runs on a worker thread and posts MSG_APPS_LOADED to the activity's handler even after an
 * exception, carrying whatever entries were added before it, so the handler receives a list every
 * time.
 */
package com.meltevel.applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Message;

import com.meltevel.applock.model.AppListItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the launchable apps off the UI thread, one entry per package (this app left out), sorted
 * by name, and hands the list to the activity's handler, which shows it.
 */
class AppLoaderThread implements Runnable {
	final AvailableListActivity activity;

	AppLoaderThread(AvailableListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List list = new ArrayList();
		try {
			PackageManager pm = activity.packageManager;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
			// The map is used only as a set: a package's first launcher activity wins and any
			// further ones are skipped.
			HashMap seen = new HashMap();
			for (ResolveInfo info : infos) {
				String pkg = info.activityInfo.applicationInfo.packageName;
				if (pkg.equals(activity.getPackageName()) || seen.containsKey(pkg))
					continue;
				seen.put(pkg, "");
				// Concatenation turns the label into a String; an empty label falls back to the
				// package name below.
				String name = "" + info.activityInfo.applicationInfo.loadLabel(pm);
				if ("".equals(name))
					name = pkg;
				list.add(new AppListItem(pkg, name, info.activityInfo.applicationInfo.loadIcon(pm)));
			}
			// Collator compares by the default locale's rules rather than raw character codes, so
			// case and accents sort as users expect.
			final Collator collator = Collator.getInstance();
			Collections.sort(list, new Comparator() {
				public int compare(Object a, Object b) {
					return collator.compare(((AppListItem) a).appName, ((AppListItem) b).appName);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list travels as the message's obj.
		Message msg = activity.handler.obtainMessage(IndicatorHandler.MSG_APPS_LOADED, list);
		activity.handler.sendMessage(msg);
	}
}
