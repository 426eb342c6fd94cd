package com.meltevel.applock;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one AvailableListActivity row. The tags of lockIcon, alertIcon and fingerIcon hold the
 * row's current state as a Boolean.
 */
class AppItemViewHolder {
	ImageView icon;
	TextView appName;
	TextView lockLabel;
	ImageView lockIcon;
	ImageView alertIcon;
	ImageView fingerIcon;
	ImageView brightnessIcon;
}
