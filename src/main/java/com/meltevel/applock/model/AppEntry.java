package com.meltevel.applock.model;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Comparator;

/**
 * One installed app in the lock list: package name, label and icon.
 */
public class AppEntry {
	public String packageName;
	public String label;
	private Drawable icon;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Sorts entries by label in the device locale's collation order; a missing label sorts first.
	 */
	public static class AppEntryComparator implements Comparator<AppEntry> {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(AppEntry a, AppEntry b) {
			String la = a.label == null ? "" : a.label;
			String lb = b.label == null ? "" : b.label;
			return collator.compare(la, lb);
		}
	}
}
