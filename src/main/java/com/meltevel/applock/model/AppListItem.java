package com.meltevel.applock.model;

import android.graphics.drawable.Drawable;

/**
 * One app row of the other version's app list: package name, shown name and icon.
 */
public class AppListItem {
	public String packageName;
	public String appName;
	public Drawable icon;

	public AppListItem() {
	}

	public AppListItem(String packageName, String appName, Drawable icon) {
		this.packageName = packageName;
		this.appName = appName;
		this.icon = icon;
	}
}
