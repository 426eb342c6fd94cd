package com.meltevel.applock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory cache of package lists that the lock service reads many times a second: the locked
 * apps (from the locked-apps table), the hidden apps (installed packages with no launcher entry)
 * and the recent apps (home launchers and the recents screen, whose coming to the top clears the
 * unlock state). The lists are loaded on first use and reloaded by refresh().
 */
public class SharedMemory {

	private static SharedMemory instance;

	private final Context context;
	private volatile List<String> lockedApps;
	private volatile List<String> hiddenApps;
	private volatile List<String> recentApps;

	private SharedMemory(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SharedMemory getInstance(Context context) {
		if (instance == null) {
			instance = new SharedMemory(context);
		}
		return instance;
	}

	public List<String> getLockedApps() {
		if (lockedApps == null) {
			refresh();
		}
		return lockedApps;
	}

	public List<String> getHiddenApps() {
		if (hiddenApps == null) {
			refresh();
		}
		return hiddenApps;
	}

	public List<String> getRecentApps() {
		if (recentApps == null) {
			refresh();
		}
		return recentApps;
	}

	/**
	 * Reloads all three lists from the tables and the package manager.
	 */
	public synchronized void refresh() {
		lockedApps = Collections.unmodifiableList(new ArrayList<String>(AppUtils.getLockedPackages(context).keySet()));

		List<String> hidden = new ArrayList<String>();
		try {
			PackageManager pm = context.getPackageManager();
			Set<String> launchable = new HashSet<String>(AppUtils.getLauncherPackages(context));
			for (ApplicationInfo app : pm.getInstalledApplications(0)) {
				if (!launchable.contains(app.packageName)) {
					hidden.add(app.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hiddenApps = Collections.unmodifiableList(hidden);

		List<String> recent = new ArrayList<String>(AppUtils.getLauncherPackagesExcludingSelf(context));
		recent.add("com.android.systemui");
		recentApps = Collections.unmodifiableList(recent);
	}
}
