package com.meltevel.applock.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevel.applock.R;

/**
 * The app's AlertDialogs. In the custom dialogs the OK callback decides whether the dialog closes
 * (it calls dismiss), so it can refuse a value and stay open.
 */
public class DialogHelper {

	/**
	 * A dialog around a view with OK and Cancel. When neutralListener is given, a third button with
	 * neutralTextId calls it; that callback closes the dialog itself.
	 */
	public static AlertDialog showCustomDialog(Context context, String title, View view,
			int neutralTextId, final DialogCallback neutralListener, final DialogCallback okListener) {
		// A layout shared with the other version's dialog may carry its own buttons; the dialog's
		// buttons replace them here.
		int[] ownButtons = { R.id.btn_ok, R.id.btn_cancel, R.id.btn_init };
		for (int id : ownButtons) {
			View button = view.findViewById(id);
			if (button != null)
				button.setVisibility(View.GONE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null);
		if (neutralListener != null)
			builder.setNeutralButton(neutralTextId, null);
		final AlertDialog dialog = builder.create();
		// The buttons exist once the dialog is shown; their listeners replace the closing default.
		dialog.show();
		bind(dialog, DialogInterface.BUTTON_POSITIVE, okListener, false);
		bind(dialog, DialogInterface.BUTTON_NEUTRAL, neutralListener, false);
		return dialog;
	}

	/**
	 * A dialog around a view with OK and Cancel. Cancel calls cancelListener and closes the dialog;
	 * OK calls okListener, which closes it when the input is accepted.
	 */
	public static AlertDialog showCustomDialogWithCancel(Context context, String title, View view,
			final DialogCallback cancelListener, final DialogCallback okListener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
		bind(dialog, DialogInterface.BUTTON_POSITIVE, okListener, false);
		bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener, true);
		return dialog;
	}

	private static void bind(final AlertDialog dialog, int which, final DialogCallback callback,
			final boolean dismissAfter) {
		Button button = dialog.getButton(which);
		if (button == null || callback == null)
			return;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDialogDismissed(dialog);
				if (dismissAfter)
					dialog.dismiss();
			}
		});
	}

	/**
	 * A message with OK; OK closes the dialog and then calls okListener.
	 */
	public static AlertDialog showMessageDialog(Context context, int messageId,
			final ClickCallback okListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (okListener != null)
							okListener.onClick();
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * A title and a message with Cancel and OK, each calling its callback after the dialog closes.
	 */
	public static AlertDialog showTextDialog(Context context, String title, String message,
			final ClickCallback cancelListener, final ClickCallback okListener) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (cancelListener != null)
							cancelListener.onClick();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (okListener != null)
							okListener.onClick();
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Asks for the recovery e-mail address, to which a forgotten password is sent. OK stores a
	 * non-empty address; an empty one is refused and the dialog stays open.
	 */
	public static AlertDialog showEmailRecoverDialog(final Context context) {
		final AppPrefs settings = new AppPrefs(context);
		final EditText edit = new EditText(context);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edit.setHint(R.string.dialog_recover_email_hint);
		edit.setText(settings.getRecoveryEmail());
		return showCustomDialogWithCancel(context,
				context.getString(R.string.dialog_recover_email_title), edit,
				new DialogCallback() {
					public void onDialogDismissed(android.app.Dialog dialog) {
					}
				}, new DialogCallback() {
					public void onDialogDismissed(android.app.Dialog dialog) {
						String email = edit.getText().toString().trim();
						if ("".equals(email)) {
							Toast.makeText(context, context.getString(R.string.msg_required),
									Toast.LENGTH_SHORT).show();
							return;
						}
						settings.setRecoveryEmail(email);
						Toast.makeText(context, context.getString(R.string.msg_saved),
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
	}

	/**
	 * Confirms restoring the backup file; OK restores it, tells the lock service and the lock list
	 * to reload. Either way the list preference is cleared so the same file can be chosen again.
	 */
	public static AlertDialog showRestoreDialog(final Context context, final String fileName,
			final ListPreference restorePref) {
		String message = context.getString(R.string.dialog_restore_msg, fileName);
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.pref_backup)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (AppUtils.restoreSettingsFile(context, fileName)) {
							Toast.makeText(context, context.getString(R.string.msg_saved2),
									Toast.LENGTH_SHORT).show();
							int[] actions = { 1, 10, 11, 14, 18 };
							for (int action : actions) {
								Intent intent = new Intent(context,
										com.meltevel.applock.service.AppLockService.class);
								intent.putExtra("action", action);
								context.startService(intent);
							}
							context.sendBroadcast(
									new Intent("com.meltevel.applock.refresh.lock.screen"));
						} else {
							Toast.makeText(context, context.getString(R.string.msg_err_1),
									Toast.LENGTH_SHORT).show();
						}
						if (restorePref != null)
							restorePref.setValue(null);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (restorePref != null)
							restorePref.setValue(null);
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Explains the home screen lock. OK turns it on (App Lock's home activity is enabled and the
	 * user picks it as home app); Cancel leaves it off.
	 */
	public static AlertDialog showHomeScreenGuide(final Activity activity,
			final CheckBoxPreference homeScreenPref) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.col_home_screen)
				.setMessage(R.string.dialog_home_screen_guide)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						AppUtils.enableHomeLauncherActivity(activity);
						if (homeScreenPref != null)
							homeScreenPref.setChecked(true);
						else
							new AppPrefs(activity).setLockHomeScreen(true);
						AppUtils.goToHomeScreen(activity);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (homeScreenPref != null)
							homeScreenPref.setChecked(false);
					}
				}).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Offers the process manager plugin: OK installs it (and ticks the given switch when there is
	 * one), Never stops the prompt for good, Later closes it.
	 */
	public static AlertDialog showProcessManagerPrompt(final Activity activity,
			final CheckBoxPreference pref, final AppPrefs settings) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_proc_mgr_title)
				.setMessage(R.string.dialog_proc_mgr_summary)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						AppUtils.installPluginFromAssets(activity, "PerfectApplock_Plugin.apk");
						if (pref != null)
							pref.setChecked(true);
					}
				})
				.setNeutralButton(R.string.btn_never_shown, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						settings.setProcessMgrInstallNeverShown(true);
					}
				})
				.setNegativeButton(R.string.col_later, null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Recommends Gallery Lock: OK opens its store page, Never stops the recommendation.
	 */
	public static AlertDialog showGalleryLockRecommend(final Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_gallery_lock_title)
				.setMessage(R.string.dialog_gallery_lock_msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						AppUtils.openGalleryLockMarketPage(activity);
					}
				})
				.setNeutralButton(R.string.btn_never_shown, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						new AppPrefs(activity).setGalleryLockNeverShown();
					}
				})
				.setNegativeButton(R.string.col_later, null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Tells that the lock service is off or not running; Start turns it on, Never stops the dialog for good.
	 */
	public static AlertDialog showServiceDisabledDialog(final Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.noti_msg_lock_service_disabled)
				.setMessage(R.string.dialog_service_disabled_msg)
				.setPositiveButton(R.string.btn_start_service, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						AppUtils.enableLockService(activity, true, false);
					}
				})
				.setNeutralButton(R.string.btn_never_shown, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						new AppPrefs(activity).setServiceDialogDisabled();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showFakePopupTip(final Context context) {
		return showTip(context, R.string.col_filter_fake, R.string.tip_fake_popup,
				new Runnable() {
					public void run() {
						new AppPrefs(context).setFakeNeverShown(true);
					}
				});
	}

	public static AlertDialog showFingerPopupTip(final Context context) {
		return showTip(context, R.string.col_filter_finger, R.string.tip_finger_popup,
				new Runnable() {
					public void run() {
						new AppPrefs(context).setFingerLockNeverShown(true);
					}
				});
	}

	public static AlertDialog showRotationLockTip(final Context context) {
		return showTip(context, R.string.col_rotation_lock, R.string.tip_rotation_lock,
				new Runnable() {
					public void run() {
						new AppPrefs(context).setRotationLockNeverShown(true);
					}
				});
	}

	public static AlertDialog showBrightnessTip(final Context context) {
		return showTip(context, R.string.col_brightness, R.string.tip_brightness,
				new Runnable() {
					public void run() {
						new AppPrefs(context).setScreenFilterNeverShown(true);
					}
				});
	}

	/**
	 * A tip with OK and "Never show again"; only the second stops the tip from showing again.
	 */
	private static AlertDialog showTip(Context context, int titleId, int messageId,
			final Runnable neverShown) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null)
				.setNeutralButton(R.string.btn_never_shown, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						neverShown.run();
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
