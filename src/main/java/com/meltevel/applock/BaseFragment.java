package com.meltevel.applock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.meltevel.applock.util.AppPrefs;

/**
 * Base of the fragments that MainActivity hosts. activity and settings are set when the fragment
 * is attached, so they are ready in onCreate.
 */
public class BaseFragment extends Fragment {
	public Activity activity = null;
	public AppPrefs settings = null;
	/**
	 * Blinks a view a few times to draw the eye to it (the settings button until it is visited).
	 */
	public Animation animation = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
		settings = new AppPrefs(activity);
		animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(5);
	}

	/**
	 * Called before a tap changes anything; passes the tap on as a user interaction of the
	 * activity.
	 */
	public void onUserAction() {
		if (activity != null)
			activity.onUserInteraction();
	}

	/**
	 * Shows a new instance of the given fragment in MainActivity; back returns here.
	 */
	public void showFragment(Class<? extends Fragment> fragmentClass) {
		((MainActivity) activity).showFragment(fragmentClass);
	}
}
