package com.meltevel.applock.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.meltevel.applock.R;

/**
 * Receives the answer of the store's licence check. The licence server is not reached in this
 * build: the stand-ins always answer "not allowed", so only the refusal path runs. Licences,
 * purchases and trials are never granted here.
 */
public class LicenseCallback {

	private final Context context;
	private final Handler handler;

	public LicenseCallback(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The licence was refused: the app stays unregistered and the user is told on the UI thread.
	 */
	public void dontAllow() {
		AppConstants.isRegistered = false;
		AppConstants.isPremium = false;
		// recorded where AppLockService.checkLicense reads it: the next check stops the service
		new AppPrefs(context).setNotiIcon2Two();
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					try {
						Toast.makeText(context, context.getResources().getString(R.string.msg_err_license),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
