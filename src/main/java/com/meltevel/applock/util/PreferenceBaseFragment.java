package com.meltevel.applock.util;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * Base of the preference screens shown inside MainActivity. onCreate takes a bundle holding the
 * preference xml resource id under "xml" (a subclass passes it in; the fragment's own arguments are
 * read when that bundle has none), loads it, and tells a subclass that implements
 * PreferenceScreenListener that its screen is built.
 */
public class PreferenceBaseFragment extends PreferenceFragment {

	public interface PreferenceScreenListener {
		// xmlResId is the xml resource id the screen was built from.
		void onPreferenceScreenChanged(PreferenceScreen preferenceScreen, int xmlResId);
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

		int xml = 0;
		if (args != null)
			xml = args.getInt("xml", 0);
		if (xml == 0 && getArguments() != null)
			xml = getArguments().getInt("xml", 0);
		if (xml == 0)
			return;

		addPreferencesFromResource(xml);

		if (this instanceof PreferenceScreenListener)
			((PreferenceScreenListener) this).onPreferenceScreenChanged(getPreferenceScreen(), xml);
	}

	public Preference findPref(CharSequence key) {
		return findPreference(key);
	}
}
