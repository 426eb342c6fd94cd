/*
 * Handles package install, removal and restart broadcasts. The package comes from the intent data
 * or a package_name extra, and the action from an action_origin extra or the intent action. An
 * install raises packageAddPending for two seconds. For the plugin package, an install starts its
 * service unless it is hidden; for other unlocked packages it may open an add popup and refreshes
 * SharedMemory. A full removal refreshes at once, then after seven seconds removes the lock record
 * and sends action 1 to AppLockService.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meltevel.applock.DialogOpenerActivity;
import com.meltevel.applock.service.AppLockService;

public class PackageReceiver extends BroadcastReceiver {

	public static boolean packageAddPending = false;

	public PackageReceiver() {
		super();
		new Handler();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		String pack = "";
		if (intent.getData() != null) {
			pack = intent.getData().getSchemeSpecificPart();
		}

		String action = intent.getStringExtra("action_origin");

		if (DateTextUtil.isEmpty(pack)) {
			pack = intent.getStringExtra("package_name");
		}

		if (DateTextUtil.isEmpty(action)) {
			action = intent.getAction();
		}

		// Locked and hidden status are taken from the SharedMemory lists as they stand before any
		// refresh.
		boolean locked = SharedMemory.getInstance(context).getLockedApps().contains(pack);

		boolean hidden = SharedMemory.getInstance(context).getHiddenApps().contains(pack);

		AppPrefs settings = new AppPrefs(context);

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			// Stays true for two seconds after each install; a later install posts another reset.
			packageAddPending = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					packageAddPending = false;
				}
			}, 2000);

			if (pack.equals("com.meltevel.applock.plugin")) {

				if (!hidden) {
					AppUtils.startPluginService(context);
				}
			} else if (!locked) {
				if (settings.isUsePkgAddPopup()) {
					Intent i = new Intent(context, DialogOpenerActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("action", 1);
					i.putExtra("pkgname", pack);
					context.startActivity(i);
				}

				SharedMemory.getInstance(context).refresh();
			}

		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

			// Copied into a final local so the delayed Runnable can use it.
			final String packageName = pack;

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					AppUtils.removeLockRecord(context, packageName, "", true);

					Intent intentToStart = new Intent(context, AppLockService.class);
					intentToStart.putExtra("action", 1);
					context.startService(intentToStart);
				}
			}, 7000);

			// Refreshed at once, before the delayed record removal runs.
			SharedMemory.getInstance(context).refresh();
		} else if (pack.equals("com.meltevel.applock.plugin")
				&& Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {

			try {
				AppUtils.startPluginService(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
