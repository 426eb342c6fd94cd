package com.meltevel.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevel.applock.service.DeviceFeaturesStateListener;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.ConnectivityReceiver;
import com.meltevel.applock.util.NetworkStateUtils;

import java.io.File;

/**
 * What the lock screens share: the names of the actions a lock screen is opened for, the lock
 * screen on top (finishLockActivity), the home screen lock in progress (pendingHomeLaunch), the
 * cached backgrounds, the fake and fingerprint popups, and what happens once the password is right.
 *
 * Intent extras read: package_name (the app to unlock), action (one of the ACTION_* names),
 * pwd_type, screen_filter, filterLevel, keep_screen_on, rotation_lock, fake_popup, finger_popup,
 * phoneNumber.
 */
public class BaseActivity extends Activity {
    public static final String ACTION_USB = "usb";
    public static final String ACTION_INSTALL = "install";
    public static final String ACTION_UNINSTALL = "uninstall";
    public static final String ACTION_MOBILE_DATA_ENABLE = "mobile_data_enable";
    public static final String ACTION_MOBILE_DATA_DISABLE = "mobile_data_disable";
    public static final String ACTION_INCOMING_CALL = "incoming_call";
    public static final String ACTION_PASSWORD = "password";

    // set while the home screen lock asks for the password before the real home screen
    public static boolean pendingHomeLaunch = false;

    // lock screen backgrounds from the wallpaper files (w1.jpg on phones, w2.jpg on tablets);
    // AppUtils.saveWallpaperFiles clears them when the files change
    public static Bitmap phoneBackground = null;
    public static Bitmap tabletBackground = null;

    private static Activity lockActivity = null;

    protected AppPrefs settings;
    protected String packageName = "";
    protected String action = "";
    protected String phoneNumber = "";
    protected boolean unlocked = false;
    protected AlertDialog popupDialog = null;

    /** Closes the lock screen that is showing, if any. */
    public static void finishLockActivity() {
        Activity activity = lockActivity;
        lockActivity = null;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPrefs(this);
        packageName = nullToEmpty(getIntent().getStringExtra("package_name"));
        action = nullToEmpty(getIntent().getStringExtra("action"));
        phoneNumber = nullToEmpty(getIntent().getStringExtra("phoneNumber"));
        lockActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (lockActivity == this) {
            lockActivity = null;
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        if (!unlocked && (ACTION_MOBILE_DATA_ENABLE.equals(action) || ACTION_MOBILE_DATA_DISABLE.equals(action))) {
            ConnectivityReceiver.enableProcessing = false;
            ConnectivityReceiver.disableProcessing = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        leaveLocked();
    }

    protected static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /** True when the screen unlocks this app itself (launcher, notification). */
    protected boolean isOwnPackage() {
        return MainActivity.class.getPackage().getName().equals(packageName);
    }

    /** Leaves without unlocking: another app stays locked behind the home screen. */
    protected void leaveLocked() {
        pendingHomeLaunch = false;
        if (!isOwnPackage() && !ACTION_PASSWORD.equals(action)) {
            AppUtils.goToHomeScreen(this);
        }
        finish();
    }

    /** Called by the lock screens once the password, pattern or gesture is right. */
    protected void onUnlockSuccess() {
        if (unlocked) {
            return;
        }
        unlocked = true;
        settings.resetWrongPasswordCount();
        long now = System.currentTimeMillis();
        if (ACTION_MOBILE_DATA_ENABLE.equals(action) || ACTION_MOBILE_DATA_DISABLE.equals(action)) {
            // the receiver switched the change back; the right password lets it through once
            ConnectivityReceiver.hasAllowedTicket = true;
            ConnectivityReceiver.enableProcessing = false;
            ConnectivityReceiver.disableProcessing = false;
            NetworkStateUtils.setMobileDataEnabled(this, ACTION_MOBILE_DATA_ENABLE.equals(action));
        } else if (DeviceFeaturesStateListener.applyAllowedChange(this, action)) {
            // Wi-Fi, Bluetooth or sync change let through
        } else if (ACTION_PASSWORD.equals(action)) {
            // lock screen preview: nothing to open
        } else if (pendingHomeLaunch) {
            pendingHomeLaunch = false;
            settings.setLastUnlockPkg(packageName);
            settings.setLastUnlockTime(now);
            AppUtils.openHomeScreenSafely(this);
        } else if (isOwnPackage()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (!"".equals(packageName)) {
            // the service does not ask again for this package within the delay
            settings.setLastUnlockPkg(packageName);
            settings.setLastUnlockTime(now);
            if (getIntent().getBooleanExtra("screen_filter", false)) {
                AppUtils.sendToastBroadcast(this, packageName,
                        getIntent().getIntExtra("filterLevel", settings.getScreenFilterLevel()),
                        getIntent().getBooleanExtra("keep_screen_on", false),
                        getIntent().getBooleanExtra("rotation_lock", false));
            }
        }
        finish();
    }

    /**
     * Called by the lock screens on a wrong entry of their kind (the pwd_type value): counts it (from
     * the third on, the intruder photos are taken), vibrates if asked and shows the error.
     */
    protected void onUnlockFailed(String type, TextView errorView, int messageId) {
        AppUtils.sendCommonServiceAction(this, type,
                String.valueOf(getIntent().getBooleanExtra("fake_popup", false)), packageName);
        if (settings.isUseVibra()) {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (errorView != null) {
            errorView.setText(messageId);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /** The face message (hint) and icon chosen in the settings. */
    protected void applyFace(ImageView iconView, TextView messageView, String message) {
        if (iconView != null) {
            if (settings.isPwdFaceHideIcon()) {
                iconView.setVisibility(View.GONE);
            } else {
                Bitmap custom = null;
                String icon = settings.getLockIcon();
                if (!"".equals(icon) && new File(icon).isFile()) {
                    custom = BitmapFactory.decodeFile(icon);
                }
                if (custom != null) {
                    iconView.setImageBitmap(custom);
                } else {
                    iconView.setImageResource(R.drawable.ic_lock1_small);
                }
            }
        }
        if (messageView != null) {
            if (ACTION_INCOMING_CALL.equals(action) && settings.isShowIncomingNumber() && !"".equals(phoneNumber)) {
                messageView.setText(getString(R.string.ls_incoming_call, phoneNumber));
            } else if (settings.isPwdFaceHideMsg()) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
        }
    }

    /** The wallpaper chosen for the lock screen, or null for the plain background (choice 1). */
    protected Bitmap loadBackground() {
        try {
            if (settings.getWallpaperChoice() == 1) {
                return null;
            }
            if (AppUtils.isTablet(this)) {
                if (tabletBackground == null) {
                    tabletBackground = AppUtils.loadWallpaperBitmap(this, 2);
                }
                return tabletBackground;
            }
            if (phoneBackground == null) {
                phoneBackground = AppUtils.loadWallpaperBitmap(this, 1);
            }
            return phoneBackground;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With fake_popup or finger_popup, the entry stays hidden behind a popup first: a plain "has
     * stopped" message (a long press on it brings the entry, OK just leaves) or a fingerprint
     * prompt (a tap brings the entry).
     */
    protected void showPopupIfAsked(final View entryView) {
        boolean fake = getIntent().getBooleanExtra("fake_popup", false);
        boolean finger = getIntent().getBooleanExtra("finger_popup", false);
        if (!fake && !finger) {
            return;
        }
        entryView.setVisibility(View.INVISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (fake) {
            settings.incrementFakePopupCount();
            String label = AppUtils.getAppLabel(this, packageName);
            if ("".equals(label)) {
                label = packageName;
            }
            builder.setMessage(getString(R.string.ls_fake_popup_msg, label));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    leaveLocked();
                }
            });
        } else {
            settings.incrementFingerPopupCount();
            builder.setIcon(R.drawable.finger_on);
            builder.setTitle(R.string.ls_finger_popup_title);
            builder.setMessage(R.string.ls_finger_popup_msg);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    leaveLocked();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                leaveLocked();
            }
        });
        popupDialog = builder.create();
        popupDialog.show();
        View messageView = popupDialog.findViewById(android.R.id.message);
        if (messageView == null) {
            return;
        }
        if (fake) {
            messageView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    revealEntry(entryView);
                    return true;
                }
            });
        } else {
            messageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    revealEntry(entryView);
                }
            });
        }
    }

    private void revealEntry(View entryView) {
        if (popupDialog != null) {
            popupDialog.setOnCancelListener(null);
            popupDialog.dismiss();
            popupDialog = null;
        }
        entryView.setVisibility(View.VISIBLE);
    }
}
