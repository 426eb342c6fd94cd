/*
 * Restarts companion services when a package broadcast names a known companion package. For the
 * process manager package, it starts the plugin service after one second. For either gallery-lock
 * package, it starts a service by an action decoded at run time after ten seconds. The delays run
 * on the Handler made in the constructor, and failures are only logged.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ProcessManagerReceiver extends BroadcastReceiver {

	private Handler handler;

	public ProcessManagerReceiver() {

		super();
		handler = new Handler();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Requires a data URI; a broadcast without one throws here.
		String pkg = intent.getData().getSchemeSpecificPart();
		intent.getAction();

		if (pkg.equals("com.meltevel.processmanager.applock")) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						AppUtils.startPluginService(context);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, 1000);
		} else if (pkg.equals("com.meltevel.gallerylock")
		           || pkg.equals("com.meltevel.gallerylocklite")) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {

						String serviceAction = Base64Utils
							.decode("Y29tLm1vcnJpc29uLmdhbGxlcnlsb2NrLnV0aWwuTXVzaWNTZXJ2aW9l");

						Intent serviceIntent = new Intent(serviceAction);

						context.startService(serviceIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, 10000);

		}
	}
}
