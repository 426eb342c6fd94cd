/*
 * Watches outgoing calls for secret dial codes. It matches the stored password prefixed by 1 or #,
 * a fixed code that mails the password to the recovery address, or any other #-prefixed string;
 * only the first two cancel the call. A scan of the two most recent tasks decides whether a dialer
 * is in front, and that picks between a delayed lock screen and the main activity. Any exception
 * falls back to showing the lock screen.
 */
package com.meltevel.applock.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.meltevel.applock.R;

import java.util.List;

public class DialInvokeReceiver extends BroadcastReceiver {

	/**
	 * Reloaded on every broadcast and also read later by the mail thread.
	 */
	private AppPrefs settings;

	public DialInvokeReceiver() {
	}

	/**
	 * Drops the last dot-separated segment, so com.a.b.Dialer gives com.a.b. With no dot,
	 * substring throws and the exception is logged; "" is returned, which matches any class name
	 * in the prefix test below.
	 */
	private String stripExtension(String className) {

		String s = "";
		try {

			s = className.substring(0, className.lastIndexOf("."));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	private void sendPasswordByEmail(final Context ctx) {
		// With no recovery address, an error toast is shown and no mail is sent.
		if ("".equals(settings.getRecoveryEmail())) {

			Toast toast = Toast.makeText(
					ctx,
					ctx.getResources().getString(R.string.msg_err_not_set_email),
					Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Toast toast = Toast.makeText(ctx, ctx.getResources().getString(R.string.msg_progressing),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// Mail goes out on a background thread. Each toast there needs its own Looper, prepared
		// before the toast and looped after it, and the loop keeps this thread alive once the
		// toast is shown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String subject = ctx.getResources().getString(
						R.string.msg_find_pwd_email_title);
				final String body = DateTextUtil.formatResource(ctx,
						R.string.msg_find_pwd_email_summary, new String[] { settings.getPassword() });

				if (AppUtils.sendEmail(ctx, subject, body,
						settings.getRecoveryEmail())) {

					Looper.prepare();
					Toast toast = Toast.makeText(
							ctx,
							DateTextUtil.formatResource(ctx,
									R.string.msg_find_pwd_email_success, new String[] { settings
											.getRecoveryEmail() }), Toast.LENGTH_LONG);

					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Looper.loop();
				} else {
					Looper.prepare();
					Toast toast = Toast.makeText(
							ctx,
							ctx.getResources().getString(
									R.string.msg_err_send_email_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					Looper.loop();
				}
			}
		}).start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		settings = new AppPrefs(context);
		String phoneNumber;
		if (intent == null) {
			return;
		}

		phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		try {
			String dialerActivityNames[] = AppUtils.getDialerActivityNames(context);
			boolean isRunning = false;

			ActivityManager am = (ActivityManager)
					context.getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the two most recent tasks with the given flag value. A task's base class marks
			// a dialer as running if it equals a dialer name, starts with that name's package
			// prefix, or is the outgoing-call broadcaster.
			List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(2,
					33554432);

			for (ActivityManager.RecentTaskInfo recentTask: recentTasks) {
				for (int i = 0; i < dialerActivityNames.length; i++) {
					if (
							(dialerActivityNames[i].equals(recentTask.baseIntent.getComponent()
									.getClassName()))
									||
									stripExtension(recentTask.baseIntent.getComponent().getClassName())
											.startsWith(
													stripExtension(dialerActivityNames[i]))
									||
									("com.android.phone.OutgoingCallBroadcaster"
											.equals(recentTask.baseIntent.getComponent().getClassName()))
					) {

						isRunning = true;
						break;
					}
				}
			}

			// A null number, meaning no extra was sent, leaves the call alone.
			if (phoneNumber != null) {
				// With password 1234, dialling 11234 or #1234 matches.
				if (
						(phoneNumber.equals("1" + settings.getPassword())) ||
								(phoneNumber.equals("#" + settings.getPassword()))
				) {
					if (!isRunning) {
						AppUtils.launchLockScreenDelayedWithPhone(context,
								context.getPackageName(), "", phoneNumber);
					} else {
						AppUtils.openMainActivity(context);
					}

					// Clearing the result data stops the call from being placed.
					setResultData(null);
				} else if (phoneNumber.equals("*#1111")) {
					sendPasswordByEmail(context);
					setResultData(null);
				} else if (phoneNumber.startsWith("#")) {
					// Other #-codes go to the lock activity under the pwd extra, and the call goes
					// on.
					AppUtils.startLockActivityWithExtra(context, "pwd", phoneNumber, "");
				} else {

					settings.setTempFlag11(false);
				}
			}
		} catch (Exception e) {
			// Any failure, including a recent task with no component, shows the lock screen for
			// this package.
			AppUtils.launchLockScreen(context, context.getPackageName(), "");
		}
	}
}
