package com.meltevel.applock;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.meltevel.applock.util.AppPrefs;

/**
 * The main screen after the password: LockMgrFragment first, SettingsFragment on top of it when
 * the settings button is tapped. Back (the key or the back button) returns to the list.
 */
public class MainActivity extends Activity {

	/**
	 * This build shows no ads. Screens clear the flag before they hand over to another app (review,
	 * share), so no ad would be shown on the way back.
	 */
	public static boolean adsEnabled = true;

	/** The running instance, for finishActivity; null when none runs. */
	private static MainActivity instance = null;

	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;

		// LockMgrFragment and SettingsFragment read this count as the number of launches.
		if (savedInstanceState == null)
			new AppPrefs(this).incrementMainRunCount();

		backButton = (ImageButton) findViewById(R.id.btn_back);

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, new LockMgrFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	/**
	 * Closes the main screen if it is open, so that it needs the password again.
	 */
	public static void finishActivity() {
		MainActivity activity = instance;
		if (activity != null)
			activity.finish();
	}

	/**
	 * Replaces the shown fragment with a new instance of the given class and puts the change on the
	 * back stack.
	 */
	public void showFragment(Class<? extends Fragment> fragmentClass) {
		try {
			Fragment fragment = fragmentClass.newInstance();
			getFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment)
					.addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back closes the fragment shown on top (settings) and returns to the list; on the list it
	 * leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() > 0)
			getFragmentManager().popBackStack();
		else
			super.onBackPressed();
	}

	public void hideBackButton() {
		backButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the back button; it acts as the back key.
	 */
	public void setupBackButton() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
