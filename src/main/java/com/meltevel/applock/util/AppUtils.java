/*
 * Static helpers for an app-locking app, covering five per-app tables, the lock services, the lock
 * screens, settings backup and a few device queries. Each table (locked apps, screen filter,
 * rotation lock, fake popup, finger popup) is read or written through its Db class, which is
 * opened and closed within a single call. The services are driven by intents whose "action" extra
 * is an integer, plus custom broadcasts that other parts of the app listen for. Settings go to a
 * text file with one "#section" header per table and come back from it. State shared between calls
 * lives in AppPrefs and in static fields of AppConstants, BaseActivity, ToastActivity and
 * PhotoCapture.
 */
package com.meltevel.applock.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.meltevel.applock.BaseActivity;
import com.meltevel.applock.GesturePasswordActivity;
import com.meltevel.applock.HomeLauncherActivity;
import com.meltevel.applock.IntroActivity;
import com.meltevel.applock.MainActivity;
import com.meltevel.applock.PasswordActivity;
import com.meltevel.applock.PatternPasswordActivity;
import com.meltevel.applock.R;
import com.meltevel.applock.StartMainPopupActivity;
import com.meltevel.applock.ToastActivity;
import com.meltevel.applock.db.FakePopupDb;
import com.meltevel.applock.db.FingerPopupDb;
import com.meltevel.applock.db.LockDbHelper;
import com.meltevel.applock.db.LockedAppsDb;
import com.meltevel.applock.db.RotationLockDb;
import com.meltevel.applock.model.AppEntry;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.service.CommonService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Has no fields of its own and only static methods, so callers need no instance; any state carried
 * between calls lives in AppPrefs or in static fields of the other classes it touches.
 */
public class AppUtils {
    /**
     * Returns the packages of appEntryList that appear in the fake popup table, as keys mapped to
     * "" so the map works as a set. A package listed twice in appEntryList still yields one key.
     * If the table read fails, the stored map is empty, so the result is empty too.
     */
    public static HashMap filterFakePopupApps(Context context, ArrayList<AppEntry> appEntryList) {
        // One table query per call; a caller that filters several lists pays for one query each
        // time.
        HashMap storedPackages = getFakePopupPackages(context);
        HashMap hashMap = new HashMap();
        for (AppEntry appEntry : appEntryList) {
            String packageName = appEntry.packageName;
            if (storedPackages.containsKey(packageName)) {
                hashMap.put(packageName, "");
            }
        }
        return hashMap;
    }

    /**
     * Fills AppConstants.screenWidth and screenHeight once, using -1 in either one as the "not
     * set" marker, so later calls return at once.
     */
    public static void initScreenDimensions(Activity activity) {
        if (AppConstants.screenWidth == -1 || AppConstants.screenHeight == -1) {
            // Each of the four known buckets stores the same two values. A bucket outside these
            // four leaves both at -1, so the next call tries again.
            String screenSizeBucket = ScreenUtils.getScreenSizeBucket(activity);
            if ("NORMAL".equals(screenSizeBucket)) {
                AppConstants.screenWidth = ImageLoader.getScreenWidth(activity);
                AppConstants.screenHeight = ImageLoader.getScreenHeight(activity);
            } else if ("NORMAL_360DP".equals(screenSizeBucket)) {
                AppConstants.screenWidth = ImageLoader.getScreenWidth(activity);
                AppConstants.screenHeight = ImageLoader.getScreenHeight(activity);
            } else if ("LARGE".equals(screenSizeBucket)) {
                AppConstants.screenWidth = ImageLoader.getScreenWidth(activity);
                AppConstants.screenHeight = ImageLoader.getScreenHeight(activity);
            } else if ("XLARGE".equals(screenSizeBucket)) {
                AppConstants.screenWidth = ImageLoader.getScreenWidth(activity);
                AppConstants.screenHeight = ImageLoader.getScreenHeight(activity);
            }
        }
    }

    /**
     * Reads this package's own PackageInfo; "" stands for a failed lookup.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives the int version code as a decimal string, e.g. code 57 becomes "57". "" means the
     * lookup failed, and query strings built from it then carry "version=" with no value.
     */
    public static String getVersionCodeString(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns -1 on a failed lookup, so callers comparing version codes can tell failure from a
     * real code.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Opens a fixed http store URL for this app's listing. NEW_TASK lets a Service or application
     * context start it, not just an Activity.
     */
    public static void openMarketPage(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.meltevel.applock"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as openMarketPage, but for the listing of the other package named in the URL.
     */
    public static void openGalleryLockMarketPage(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.meltevel.gallerylocklite"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes one package row from the fake popup table through a fresh Db instance.
     */
    public static void deleteFakePopupEntry(Context context, String packageName) {
        new FakePopupDb(context).delete(packageName);
    }

    /**
     * Removes one package row from the rotation lock table.
     */
    public static void deleteRotationLockEntry(Context context, String packageName) {
        new RotationLockDb(context).delete(packageName);
    }

    /**
     * Removes one package row from the finger popup table; loadScreenOffFlags and loadFingerFlags
     * read this same table.
     */
    public static void deleteFingerPopupEntry(Context context, String packageName) {
        new FingerPopupDb(context).delete(packageName);
    }

    /**
     * Sends a generic MAIN/HOME intent, so whichever home app the system resolves comes to the
     * front. CLEAR_TOP and NEW_TASK let it run from non-Activity contexts too.
     */
    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * If the lookup fails, packageName stays "" and the URI ends with "id=" with no package.
     */
    public static void openMarketListing(Context context) {
        String packageName = "";
        try {
            // On success this equals context.getPackageName(), so the URI targets this app's own
            // listing.
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The market: scheme is left to a store app to handle; with none installed, startActivity
        // throws ActivityNotFoundException, which this method does not catch.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openMarketWebPage(Context context) {
        // Uses the http form of the listing with this app's package name, so a browser can open it
        // when no store app handles market: links.
        String marketUrl = "http://market.android.com/details?id=" + context.getPackageName();
        Uri uri = Uri.parse(marketUrl);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Switches IntroActivity off at the PackageManager level; while disabled, the system resolves
     * no intent to it. DONT_KILL_APP keeps the running process alive.
     */
    public static void disableIntroActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), IntroActivity.class.getName());
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Turns IntroActivity back on; the counterpart of disableIntroActivity.
     */
    public static void enableIntroActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), IntroActivity.class.getName());
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables HomeLauncherActivity so home intents stop resolving to this app;
     * openHomeScreenSafely calls it when opening the pending home app fails.
     */
    public static void disableHomeLauncherActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), HomeLauncherActivity.class.getName());
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Re-enables HomeLauncherActivity so this app can again answer HOME intents.
     */
    public static void enableHomeLauncherActivity(Context context) {
        ComponentName componentName = new ComponentName(context.getPackageName(), HomeLauncherActivity.class.getName());
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Asks the PackageManager which activity would take a plain HOME intent and returns its
     * package.
     */
    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity returns null when nothing matches, which would make this line throw
        // NullPointerException.
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Returns the mobile country code. It prefers the configuration value, where 0 means unknown,
     * and otherwise falls back to the first three digits of the SIM operator code, then of the
     * network operator code.
     */
    public static int getMcc(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int mcc = configuration.mcc;
        if (mcc == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            try {
                // Example: a SIM operator "45005" gives substring "450" and returns 450. An empty
                // operator string makes substring throw, which moves on to the network operator.
                return Integer.parseInt(telephonyManager.getSimOperator().substring(0, 3));
            } catch (Exception e) {
                String networkOperator = telephonyManager.getNetworkOperator();
                try {
                    return Integer.parseInt(networkOperator.substring(0, 3));
                } catch (Exception e2) {
                    // Both fallbacks failed, so the configuration's 0 is returned.
                    return mcc;
                }
            }
        }
        return mcc;
    }

    /**
     * False only when no PackageManager is available or the telephony feature is absent.
     */
    public static boolean hasTelephony(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            return packageManager.hasSystemFeature("android.hardware.telephony");
        }
        return false;
    }

    /**
     * OFFHOOK (a call is active or being dialed) and RINGING both count as on a call; only IDLE
     * returns false.
     */
    public static boolean isOnCall(Context context) {
        int callState = ((TelephonyManager) context.getSystemService("phone")).getCallState();
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
            return true;
        }
        return false;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    /**
     * Counts only Wi-Fi and mobile data. Any other link, such as ethernet, is not checked and
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                // getNetworkInfo can return null for a network type the device lacks. The
                // resulting NullPointerException is caught below and reported as not connected.
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo.isConnected()) {
                    return true;
                }
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileInfo.isConnected()) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True for every storage state except "mounted" and "removed". For example, "shared" or
     * "mounted_ro" return true, while "removed" returns false. The context argument is not used.
     */
    public static boolean isExternalStorageUnavailable(Context context) {
        String externalStorageState = Environment.getExternalStorageState();
        if (!externalStorageState.contentEquals("mounted") && !externalStorageState.contentEquals("removed")) {
            return true;
        }
        return false;
    }

    /**
     * adminReceiver has to be the device admin receiver that was activated through requestDeviceAdmin.
     */
    public static void removeDeviceAdmin(Activity activity, Class adminReceiver) {
        // The component is built from the activity's package and the given receiver class, which
        // must match the receiver declared as the device admin.
        ComponentName componentName = new ComponentName(activity, adminReceiver);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService("device_policy");
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    public static void requestDeviceAdmin(Activity activity, Class adminReceiver, String explanation) {
        // Builds the same ComponentName form as removeDeviceAdmin, so a receiver added here can
        // later be removed there.
        ComponentName componentName = new ComponentName(activity, adminReceiver);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        // Request code 1 returns the user's accept or decline to activity.onActivityResult with
        // requestCode 1.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Starts the system package installer on the APK at apkFilePath.
     */
    public static void installApk(Activity activity, String apkFilePath) {
        Intent intent;
        // The path must point to a readable file. Below Android 7 it is passed as a file: URI;
        // from 7 on, the file must sit under a path served by the provider whose authority is the
        // package name plus ".fileprovider".
        File file = new File(apkFilePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use FileProvider for Android 7.0 and above
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content: URI; for file: URIs it has no
        // effect.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Custom-action broadcast telling listeners to redraw; any send failure is only printed.
     */
    public static void sendRefreshScreenBroadcast(Context context) {
        try {
            context.sendBroadcast(new Intent("com.meltevel.applock.refresh.screen"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the on/off update broadcast with isChangeServiceState false. Receivers can tell this
     * apart from sends that ask for a service state change.
     */
    public static void sendOnOffUpdateBroadcast(Context context) {
        try {
            Intent intent = new Intent("com.meltevel.applock.onoff.UPDATE");
            intent.putExtra("isChangeServiceState", false);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendOnOffUpdateBroadcast, but on its own ".Setting" action, and a send failure is not
     * caught here.
     */
    public static void sendOnOffSettingBroadcast(Context context) {
        Intent intent = new Intent("com.meltevel.applock.onoff.UPDATE.Setting");
        intent.putExtra("isChangeServiceState", false);
        context.sendBroadcast(intent);
    }

    /**
     * Passes the connected network's SSID in the "ssid" extra to listeners of the wifi connect
     * action.
     */
    public static void sendWifiConnectedBroadcast(Context context, String ssid) {
        try {
            Intent intent = new Intent("com.meltevel.applock.wifi.conn");
            intent.putExtra("ssid", ssid);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast with no extras that marks a Wi-Fi disconnect.
     */
    public static void sendWifiDisconnectedBroadcast(Context context) {
        try {
            context.sendBroadcast(new Intent("com.meltevel.applock.wifi.disconn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msgType picks the notification text on the receiving side; this class sends 1 by default, 2
     * from applyLockModeTwo and 6 from applyLockModeSix.
     */
    public static void sendNotificationUpdateBroadcast(Context context, int msgType) {
        try {
            Intent intent = new Intent("com.meltevel.applock.update.notification");
            intent.putExtra("msgType", msgType);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a receiver for the app's own broadcasts: not exported, and before Android 13 only
     * senders holding the app's signature permission reach it.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 and later need an explicit exported flag for receivers of non-system
        // broadcasts; RECEIVER_NOT_EXPORTED keeps other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, a permission string as broadcastPermission limits delivery to
            // senders holding it. The null handler runs onReceive on the main thread.
            context.registerReceiver(receiver, filter, AppConstants.ownBroadcastPermission, null);
        }
    }

    /**
     * Shorthand for the notification update with msgType 1.
     */
    public static void sendDefaultNotificationUpdate(Context context) {
        sendNotificationUpdateBroadcast(context, 1);
    }

    /**
     * Custom-action broadcast with no extras.
     */
    public static void sendTimebaseUpdate(Context context) {
        try {
            context.sendBroadcast(new Intent("com.meltevel.applock.timebase.UPDATE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the in-app toast receiver which package is in front and its filter settings, then
     * tells AppLockService about it with action 12.
     */
    public static void sendToastBroadcast(Context context, String packageName, int filterLevel, boolean keepScreenOn, boolean rotationLock) {
        Intent intent = new Intent("com.meltevel.applock.toast");
        // setPackage limits delivery to receivers inside this app, so the package name and flags
        // in the extras stay within it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("currentPkgName", packageName);
        intent.putExtra("filterLevel", filterLevel);
        intent.putExtra("keep_screen_on", keepScreenOn);
        // These four extras use the same keys as startToastActivity, so one receiving side can
        // read either source.
        intent.putExtra("rotation_lock", rotationLock);
        context.sendBroadcast(intent);
        Intent serviceIntent = new Intent(context, AppLockService.class);
        serviceIntent.putExtra("action", 12);
        // The service start comes after the broadcast; the service may run before or after the
        // receiver handles it.
        context.startService(serviceIntent);
    }

    /**
     * Called when the lock network is left (see releaseWifiLock). It clears the stop-alarm flag
     * and sets enable before the service starts, so the service reads the updated values.
     */
    public static void sendDisconnectApAction(Context context, String ssidStr) {
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setStopAlarm(false);
        appPrefs.setEnable(true);
        Intent intent = new Intent(context, AppLockService.class);
        intent.putExtra("action", 32);
        // The disconn_ap extra is set only for a non-null ssid; the service then sees no such
        // extra for null.
        if (ssidStr != null) {
            intent.putExtra("disconn_ap", ssidStr);
        }
        context.startService(intent);
        // The on/off broadcast comes last, after the preferences and the service start it reports
        // on.
        sendOnOffUpdateBroadcast(context);
    }

    /**
     * Returns the name of the foreground package, or from Lollipop on the first running process
     * name.
     */
    public static String getTopPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first entry's processName is a process name, which differs from the package name
            // when a process is named separately. An empty list makes get(0) throw.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            return runningAppProcesses.get(0).processName;
        }
        // Below Lollipop, reads the top activity of the most recent task, which is the app in
        // front.
        ComponentName componentName = activityManager.getRunningTasks(1).get(0).topActivity;
        return componentName.getPackageName();
    }

    /**
     * Finds the package with the latest lastTimeUsed among usage buckets returned for the last
     * three seconds; "" when none or below Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getRecentUsagePackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats"); // Context.USAGE_STATS_SERVICE
            long timeMillis = System.currentTimeMillis();
            // INTERVAL_DAILY returns daily buckets that overlap the range, so a result can have a
            // lastTimeUsed older than three seconds. Without usage access the list comes back
            // empty.
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeMillis - 3000L, timeMillis);
            if (queryUsageStats != null) {
                // The TreeMap sorts by lastTimeUsed, so lastKey is the most recent one. Example:
                // entries at 1000 and 2500 return the 2500 package. Two entries with equal times
                // keep only the later one iterated.
                SortedMap treeMap = new TreeMap();
                for (UsageStats usageStats : queryUsageStats) {
                    treeMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!treeMap.isEmpty()) {
                    return ((UsageStats) treeMap.get(treeMap.lastKey())).getPackageName();
                }
            }
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService("appops");
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; MODE_DEFAULT, where a permission check would decide, returns
        // false here.
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        return false;
    }

    /**
     * Puts the service in the foreground with notification id 2 and the fixed "service disabled"
     * text, on the same channel id as startForegroundNotification.
     */
    public static void startLowPriorityForeground(Context context, Service service) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "noti_channel_low");
        builder.setSmallIcon(R.drawable.ic_lock1_small);
        builder.setContentTitle(context.getText(R.string.app_name));
        builder.setContentText(context.getText(R.string.noti_msg_lock_service_disabled));
        Notification notifyObj = builder.build();
        service.startForeground(2, notifyObj);
    }

    /**
     * Puts the service in the foreground with id 1 and the caller's text. The tap target is the
     * caller's pendingIntent, or when that is null, StartMainPopupActivity with NO_HISTORY.
     */
    public static void startForegroundNotification(Context context, Service service, PendingIntent pendingIntent, int notificationIcon, String notificationText) {
        int icon;
        PendingIntent finalPendingIntent;
        AppPrefs appPrefs = new AppPrefs(context);
        Intent intent = new Intent(context, StartMainPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and later;
        // this intent needs no changes from the sender.
        PendingIntent tempPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            finalPendingIntent = tempPendingIntent;
        } else {
            finalPendingIntent = pendingIntent;
        }
        // Only devices whose Build.BRAND equals the literal keep the caller's notificationIcon
        // from Lollipop on; all others get the fixed small lock icon. Below Lollipop the caller's
        // icon is always used.
        boolean isSamsung = Build.BRAND.equals("samsung");
        if (!isSamsung && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.ic_lock1_small;
        } else {
            icon = notificationIcon;
        }
        appPrefs.isHideNotiIcon();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "noti_channel_low");
        builder.setSmallIcon(icon);
        builder.setContentTitle(context.getText(R.string.app_name));
        builder.setContentText(notificationText);
        builder.setContentIntent(finalPendingIntent);
        Notification notifyObj = builder.build();
        // The assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone, so the
        // notification cannot be swiped away.
        notifyObj.flags = Notification.FLAG_ONGOING_EVENT;
        // Id 1 differs from the 2 used by startLowPriorityForeground, so the two are separate
        // notifications.
        service.startForeground(1, notifyObj);
    }

    /**
     * Shows a long toast, centered if asked. Toast creation throws on a thread with no Looper, so
     * the catch retries on a new thread that prepares its own Looper and runs it so the toast can
     * be shown.
     */
    public static void showToastLong(final Context context, final String text, final boolean centerGravity) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            if (centerGravity) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception e) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    if (centerGravity) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Same fallback as showToastLong, with the text read from a string resource; an unknown resId
     * also ends in the fallback thread, which then fails the same way.
     */
    public static void showResToastLong(final Context context, final int resId, final boolean centerGravity) {
        try {
            Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
            if (centerGravity) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception e) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
                    if (centerGravity) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * The short-duration form of showToastLong, with the same retry on a Looper thread.
     */
    public static void showToastShort(final Context context, final String text, final boolean centerGravity) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            if (centerGravity) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception e) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    if (centerGravity) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * The short-duration form of showResToastLong.
     */
    public static void showResToastShort(final Context context, final int resId, final boolean centerGravity) {
        try {
            Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
            if (centerGravity) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        } catch (Exception e) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    Toast toast = Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
                    if (centerGravity) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Collects the package of every MAIN/LAUNCHER activity; a package with several launcher
     * activities appears once per activity.
     */
    public static List<String> getLauncherPackages(Context context) {
        ArrayList arrayList = new ArrayList();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            arrayList.add(resolveInfo.activityInfo.packageName);
        }
        return arrayList;
    }

    public static void release(Context context, String currentPkgName) {
    }

    /**
     * Below Lollipop, this returns false when an activity of this app other than its
     * HomeLauncherActivity is on top. Otherwise it
     * checks whether the top package declares a HOME+DEFAULT activity, which is taken as meaning a
     * launcher is on top.
     */
    public static boolean isLauncherOnTop(Context context) {
        ComponentName componentName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        PackageManager packageManager = context.getPackageManager();
        String packageName = "";
        // From Lollipop on, the first running process name is used as the package to test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            packageName = runningAppProcesses.get(0).processName;
        } else {
            componentName = activityManager.getRunningTasks(1).get(0).topActivity;
            packageName = componentName.getPackageName();
            boolean ownPackage = packageName.equals(context.getPackageName());
            String className = componentName.getClassName();
            String homeLauncherClassName = HomeLauncherActivity.class.getName();
            // Any screen of this app other than HomeLauncherActivity counts as not a launcher,
            // before any HOME query is made.
            if (ownPackage && !className.equals(homeLauncherClassName)) {
                return false;
            }
            packageName = componentName.getPackageName();
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addCategory("android.intent.category.DEFAULT");
        // setPackage narrows the HOME+DEFAULT query to this one package, so a non-empty result
        // means that package can act as a home app.
        intent.setPackage(packageName);
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * True while the keyguard restricts input, i.e. the device lock screen is showing.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Tests for the plugin package by name; NameNotFoundException is the only way false is
     * returned.
     */
    public static boolean isPluginInstalled(Context context) {
        boolean installed = true;
        try {
            context.getPackageManager().getPackageInfo("com.meltevel.applock.plugin", 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when either of the two package names is installed; the lite name is checked first.
     */
    public static boolean isGalleryLockInstalled(Context context) {
        boolean installed = true;
        try {
            context.getPackageManager().getPackageInfo("com.meltevel.gallerylocklite", 0);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                context.getPackageManager().getPackageInfo("com.meltevel.gallerylock", 0);
            } catch (PackageManager.NameNotFoundException e2) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * Removes the overlay view kept in ToastActivity.overlayView, then tells AppLockService with
     * action 13. A null overlay returns at once, so repeated calls are harmless.
     */
    public static void removeOverlayView(Context context) {
        if (ToastActivity.overlayView == null) {
            return;
        }
        WindowManager windowManager;
        try {
            // older platforms expose a global window manager through reflection
            Class windowManagerImplClass = Class.forName("android.view.WindowManagerImpl");
            Method method = windowManagerImplClass.getMethod("getDefault");
            Object wm = method.invoke(null);
            windowManager = (WindowManager) wm;
        } catch (Exception e) {
            try {
                // If the reflected global window manager is unavailable, the application context's
                // window manager is used, so no Activity window needs to be alive.
                windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        try {
            windowManager.removeView(ToastActivity.overlayView);
            // The static field is cleared only after a successful removeView. If removal throws,
            // the field keeps the view and action 13 is not sent.
            ToastActivity.overlayView = null;
            Intent intent = new Intent(context, AppLockService.class);
            intent.putExtra("action", 13);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans running services for the class name of AppLockService. Integer.MAX_VALUE asks for
     * every entry. From Android 8 the list holds only this app's services, which is enough for
     * this check.
     */
    public static boolean isLockServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        Iterator iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) iterator.next();
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the configuration mcc directly, without getMcc's fallbacks. mcc 440 or 441, or locale
     * country "JP", returns true.
     */
    public static boolean isJapanCarrier(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.mcc == 440 || configuration.mcc == 441 || configuration.locale.getCountry().equals("JP")) {
            return true;
        }
        return false;
    }

    /**
     * Uses getMcc, so the SIM and network fallbacks apply. mcc 450 or locale country "KR" returns
     * true; fetchCarrierSettings uses the result to pick which stored value to write.
     */
    public static boolean isKoreanCarrier(Context context) {
        if (getMcc(context) == 450 || 
        		context.getResources().getConfiguration().locale.getCountry().equals("KR")) {
            return true;
        }
        return false;
    }

    /**
     * True only for configuration mcc values 310 through 316; there is no locale check, and an
     * unknown mcc of 0 returns false.
     */
    public static boolean isUsCarrier(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.mcc == 310 || configuration.mcc == 311 || configuration.mcc == 312 || configuration.mcc == 313 || configuration.mcc == 314 || configuration.mcc == 315 || configuration.mcc == 316) {
            return true;
        }
        return false;
    }

    /**
     * The value comes from a bool resource, so resource qualifiers decide it per configuration.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Compares current pixel width with height; a square display returns false.
     */
    public static boolean isLandscape(Context context) {
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            return true;
        }
        return false;
    }

    /**
     * Clears the last unlock record, sets the stop-alarm flag before stopping AppLockService, then
     * shows a short toast. A toast failure, for example on a thread with no Looper, is only
     * printed.
     */
    public static void stopLockServiceWithToast(Context context) {
        resetLockState(context);
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setStopAlarm(true);
        context.stopService(new Intent(context, AppLockService.class));
        try {
            Toast.makeText(context, context.getString(R.string.msg_service_stop), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like stopLockServiceWithToast, but keeps the last unlock record and shows no toast.
     */
    public static void stopLockService(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setStopAlarm(true);
        context.stopService(new Intent(context, AppLockService.class));
    }

    /**
     * Turns the lock on without force mode.
     */
    public static void enableLockServiceDefault(Context context) {
        enableLockService(context, true, false);
    }

    /**
     * Starts AppLockService after clearing the last unlock record and setting the flags. The
     * booleans only switch settings on; passing false leaves the stored value as it was.
     */
    public static void enableLockService(Context context, boolean enableLockService, boolean enableForceMode) {
        resetLockState(context);
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setStopAlarm(false);
        if (enableLockService == true) {
            appPrefs.setEnable(true);
        }
        if (enableForceMode == true) {
            appPrefs.setEnableScreenManager(true);
        }
        // On Android 8 and later a service started this way must call startForeground within a few
        // seconds, which the helpers above provide.
        ContextCompat.startForegroundService(context, new Intent(context, AppLockService.class));
        // Listeners are told only after the preferences change and the start request, so they read
        // the new state.
        sendOnOffUpdateBroadcast(context);
    }

    /**
     * Zeroes the stored last unlock time and empties the last unlocked package; every enable path,
     * and applyLockModeTwo, starts from this.
     */
    public static void resetLockState(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setLastUnlockTime(0L);
        appPrefs.setLastUnlockPkg("");
    }

    /**
     * Turns the lock off after clearing the unlock record, then broadcasts notification message 2
     * and the on/off update.
     */
    public static void applyLockModeTwo(Context context) {
        resetLockState(context);
        AppPrefs appPrefs = new AppPrefs(context);
        if (appPrefs.isEnabled()) {
            appPrefs.setEnable(false);
        }
        sendNotificationUpdateBroadcast(context, 2);
        sendOnOffUpdateBroadcast(context);
    }

    /**
     * Like applyLockModeTwo, but keeps the last unlock record and uses notification message 6;
     * releaseWifiLock calls it for the unlock-network case.
     */
    public static void applyLockModeSix(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        if (appPrefs.isEnabled()) {
            appPrefs.setEnable(false);
        }
        sendNotificationUpdateBroadcast(context, 6);
        sendOnOffUpdateBroadcast(context);
    }

    /**
     * Below HONEYCOMB it returns false, and on HONEYCOMB itself true. Later versions read the
     * hidden isFunctionEnabled("mass_storage") through reflection. If reflection fails,
     * massStorageEnabled stays false and the method reports true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean isUsbMassStorageOff(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return true;
        }
        boolean massStorageEnabled = false;
        try {
            UsbManager manager = (UsbManager) context.getSystemService("usb");
            Class usbManagerClass = Class.forName("android.hardware.usb.UsbManager");
            Method method = usbManagerClass.getMethod("isFunctionEnabled", new Class[]{String.class});
            method.setAccessible(true);
            massStorageEnabled = (Boolean) method.invoke(manager, new Object[]{"mass_storage"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !massStorageEnabled;
    }

    /**
     * Sets clickable and long-clickable on the view and, through recursion, on all its
     * descendants. A null view is ignored.
     */
    public static void setClickableRecursive(View view, boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
            view.setLongClickable(clickable);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // The test is on the parent's id, so the adview_layout container itself still gets
                // the flags.
                for (int i = 0; i < group.getChildCount(); i++) {
                    // the ad container leaves its children untouched
                    if (view.getId() != R.id.adview_layout) {
                        setClickableRecursive(group.getChildAt(i), clickable);
                    }
                }
            }
        }
    }

    /**
     * Creates externalDir/data/PL with any missing parent folders; the mkdirs result is not
     * checked, so a failure only shows up in later file writes.
     */
    public static void ensureDataFolder(Context context) {
        File dataDirFile = new File(AppConstants.externalDir + "/data/PL");
        if (!dataDirFile.exists()) {
            dataDirFile.mkdirs();
        }
    }

    /**
     * Deletes externalDir/data/PL/fileName only when it is a regular file; a directory or missing
     * name is left as is.
     */
    public static void deleteSettingsFile(String fileName) {
        File file = new File(AppConstants.externalDir + "/data/PL/" + fileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Lists the backup file names in externalDir/data/PL, skipping folders, dot files and the
     * "gestures" file. A missing folder makes listFiles return null and gives an empty array.
     * Order is whatever the file system returns.
     */
    public static String[] listSettingsFiles() {
        List<String> names = new ArrayList<String>();
        File[] files = new File(AppConstants.externalDir + "/data/PL").listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && !files[i].getName().startsWith(".")
                        && !files[i].getName().equals("gestures")) {
                    names.add(files[i].getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Makes sure photoDir exists and writes a one-byte .nomedia file in it, which tells the media
     * scanner to skip the folder. Returns false if the file cannot be written.
     */
    public static boolean createNoMediaFile() {
        FileOutputStream fos;
        File photoDir = new File(AppConstants.photoDir);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        fos = null;
        try {
            fos = new FileOutputStream(new File(AppConstants.photoDir + "/.nomedia"));
            fos.write(1);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If the stream never opened, fos is null and close throws; that is caught and
            // printed, so the earlier return value stands.
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the five tables to externalDir/data/PL/fileName in a fixed order, each after its
     * "#section" line. Example: a locked app gives "com.a|Alpha". A screen filter row gives
     * "com.a|3|1|0". The other three sections hold one package per line. Returns true only when
     * the write finished.
     */
    public static boolean exportSettingsFile(Context context, String fileName) {
        String newline = "\n";
        StringBuffer buffer = new StringBuffer();
        // The folder must exist before FileWriter opens a file inside it.
        ensureDataFolder(context);
        buffer.append("#locked" + newline);
        // Each record is a map read by the keys "package_name" and "label"; a missing key is
        // written as the text "null".
        List<HashMap> records = getLockedAppRecords(context);
        for (HashMap map : records) {
            Object packageName = map.get("package_name");
            Object label = map.get("label");
            buffer.append(packageName + "|" + label + newline);
        }
        buffer.append("#screenfilter" + newline);
        HashMap screenFilterSettings = getScreenFilterSettings(context);
        // HashMap order is unspecified, so line order within a section can change between exports;
        // restore does not depend on it.
        for (String key : (Set<String>) screenFilterSettings.keySet()) {
            HashMap columns = (HashMap) screenFilterSettings.get(key);
            Object filterLevel = columns.get("filter_level");
            Object enableForceFlag = columns.get("enable_force_flag");
            Object enableBlockScreenOff = columns.get("enable_block_screen_off");
            buffer.append(key + "|" + filterLevel + "|" + enableForceFlag + "|" + enableBlockScreenOff + newline);
        }
        buffer.append("#rotationlock" + newline);
        Iterator rotationLockKeys = getRotationLockPackages(context).keySet().iterator();
        while (rotationLockKeys.hasNext()) {
            String packageName = (String) rotationLockKeys.next();
            buffer.append(packageName + newline);
        }
        buffer.append("#fakepopup" + newline);
        Iterator fakePopupKeys = getFakePopupPackages(context).keySet().iterator();
        while (fakePopupKeys.hasNext()) {
            String packageName = (String) fakePopupKeys.next();
            buffer.append(packageName + newline);
        }
        buffer.append("#fingerpopup" + newline);
        Iterator fingerPopupKeys = getFingerPopupPackages(context).keySet().iterator();
        while (fingerPopupKeys.hasNext()) {
            String packageName = (String) fingerPopupKeys.next();
            buffer.append(packageName + newline);
        }
        boolean saved = false;
        // append is false, so an existing file of the same name is replaced.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(AppConstants.externalDir + "/data/PL/" + fileName), false))) {
            writer.write(buffer.toString());
            writer.close();
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Reads a file written by exportSettingsFile and adds its rows to the five tables. Returns
     * true once every line is read, even if single inserts failed, and false if the file cannot be
     * opened or read.
     */
    public static boolean restoreSettingsFile(Context context, String fileName) {
        String line;
        LockedAppsDb lockedAppsDb = null;
        LockDbHelper lockDbHelper = null;
        RotationLockDb rotationLockDb = null;
        FakePopupDb fakePopupDb = null;
        FingerPopupDb fingerPopupDb = null;
        String flag = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(AppConstants.externalDir + "/data/PL/" + fileName)))) {
            // Opens each Db, calls createTable and closes it before parsing, so the inserts below
            // find their tables. Any failure here is ignored.
            try {
                lockedAppsDb = new LockedAppsDb(context);
                lockedAppsDb.open();
                lockedAppsDb.createTable();
                lockDbHelper = new LockDbHelper(context);
                lockDbHelper.open();
                lockDbHelper.createTable();
                rotationLockDb = new RotationLockDb(context);
                rotationLockDb.open();
                rotationLockDb.createTable();
                fakePopupDb = new FakePopupDb(context);
                fakePopupDb.open();
                fakePopupDb.createTable();
                fingerPopupDb = new FingerPopupDb(context);
                fingerPopupDb.open();
                fingerPopupDb.createTable();
            } catch (Exception e) {
            } finally {
                try {
                    lockedAppsDb.close();
                    lockDbHelper.close();
                    rotationLockDb.close();
                    fakePopupDb.close();
                    fingerPopupDb.close();
                } catch (Exception e) {
                }
            }
            // A header line switches flag; lines before the first header meet flag "" and are
            // ignored.
            while ((line = reader.readLine()) != null) {
                String packageName = "";
                String label = "";
                if ("#locked".equals(line)) {
                    flag = "locked";
                } else if ("#screenfilter".equals(line)) {
                    flag = "screenfilter";
                } else if ("#rotationlock".equals(line)) {
                    flag = "rotationlock";
                } else if ("#fakepopup".equals(line)) {
                    flag = "fakepopup";
                } else if ("#fingerpopup".equals(line)) {
                    flag = "fingerpopup";
                } else if ("locked".equals(flag)) {
                    // The -1 limit keeps trailing empty fields, so "com.a|" gives label "" and
                    // does not fail.
                    packageName = line.split("\\|", -1)[0];
                    label = line.split("\\|", -1)[1];
                    // runFromQuickAction false keeps insertLockRecord from showing a success toast
                    // per line; it still shows an error toast when an insert fails.
                    insertLockRecord(context, packageName, label, false);
                } else if ("screenfilter".equals(flag)) {
                    try {
                        // Without the -1 limit trailing empty fields are dropped, so "com.a|3|1|"
                        // has three parts, index 3 throws, and the catch skips that line.
                        packageName = line.split("\\|")[0];
                        String filterLevel = line.split("\\|")[1];
                        String enableForceFlag = line.split("\\|")[2];
                        String enableBlockScreenOff = line.split("\\|")[3];
                        lockDbHelper = new LockDbHelper(context);
                        lockDbHelper.open();
                        // Only the text "1" means true; "0", "true" or anything else stores false.
                        lockDbHelper.insert(packageName, filterLevel, enableForceFlag.equals("1"), enableBlockScreenOff.equals("1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            lockDbHelper.close();
                        } catch (Exception e) {
                        }
                    }
                } else if ("rotationlock".equals(flag)) {
                    packageName = line;
                    // Each package line in the last three sections opens its own Db, inserts and
                    // closes it.
                    restoreRotationLockEntry(context, packageName);
                } else if ("fakepopup".equals(flag)) {
                    packageName = line;
                    restoreFakePopupEntry(context, packageName);
                } else if ("fingerpopup".equals(flag)) {
                    packageName = line;
                    restoreFingerPopupEntry(context, packageName);
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the three strings to EmailSender and returns its result.
     */
    public static boolean sendEmail(Context context, String json, String uuid, String param) {
        new AppPrefs(context);
        EmailSender sender = new EmailSender(context);
        return sender.sendEmail(json, uuid, param);
    }

    /**
     * Takes front and back photos on a worker thread when intruder capture is on, a camera exists
     * and the photo folder with its .nomedia file could be made.
     */
    public static void captureIntruderPhoto(final Context context, final String type, final String status, final String suffix) {
        if (!new AppPrefs(context).isIntruderCaptureEnabled()) {
            return;
        }
        if (!hasCamera(context)) {
            return;
        }
        if (!createNoMediaFile()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Gives the thread a message queue for the camera callbacks; the finish listener
                // quits it, and the thread ends at once when no capture was started.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                // A capture runs only while PhotoCapture.ready is set, and the finish listener
                // sets it back to true.
                if (PhotoCapture.ready) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Names share one timestamp so front and back photos pair up. Example: time
                    // 1000, type "t", status "s", suffix "a.jpg" gives "1000_t_s_front_a.jpg" and
                    // "1000_t_s_back_a.jpg".
                    String frontFileName = currentTimeMillis + "_" + type + "_" + status + "_front_" + suffix;
                    String backFileName = currentTimeMillis + "_" + type + "_" + status + "_back_" + suffix;
                    PhotoCapture capture = new PhotoCapture(context, frontFileName, backFileName);
                    capture.setOnFinishListener(new PhotoCapture.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            PhotoCapture.ready = true;
                            // Quitting the Looper ends Looper.loop below, so the thread finishes
                            // after the capture.
                            looper.quit();
                        }
                    });
                    capture.takePictures();
                } else {
                    return;
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * True only when the gesture file at gesturesDir loads and holds at least one gesture under
     * "main_gesture".
     */
    public static boolean hasMainGesture(Context context) {
        GestureLibrary gestureLibrary = GestureLibraries.fromFile(new File(AppConstants.gesturesDir));
        boolean hasMainGesture = gestureLibrary.load();
        if (!hasMainGesture) {
            return false;
        }
        try {
            ArrayList gestures = gestureLibrary.getGestures("main_gesture");
            if (gestures.size() > 0) {
                hasMainGesture = true;
            } else {
                hasMainGesture = false;
            }
        } catch (Exception e) {
            hasMainGesture = false;
        }
        return hasMainGesture;
    }

    /**
     * Builds a language-only Locale from the stored origin value and applies it to this context's
     * Resources.
     */
    public static void applySavedLocale(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = new Locale(appPrefs.getOriginLocale());
        context.getResources().updateConfiguration(configuration, null);
    }

    /**
     * Forces English only when the stored setting asks for it; otherwise the configuration is left
     * untouched.
     */
    public static void applyEnglishLocaleIfNeeded(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        boolean useEnglishLocale = appPrefs.isUseEnLocale();
        if (useEnglishLocale) {
            forceEnglishLocale(context);
        }
    }

    /**
     * Sets a language-only "en" locale on this context's Resources; updateConfiguration changes
     * that Resources object in place.
     */
    public static void forceEnglishLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = new Locale("en");
        context.getResources().updateConfiguration(configuration, null);
    }

    /**
     * Returns the display name of the first contact whose phone number matches phoneNumber, or ""
     * when none matches or the query fails.
     */
    public static String lookupContactName(Context context, String phoneNumber) {
        Cursor contactCursor = null;
        try {
            // Uri.encode keeps characters such as '+' or '#' in the number from breaking the
            // filter path.
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projections = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            // A SecurityException, for example without contacts permission, or a null cursor ends
            // in the catch, and "" is returned.
            contactCursor = context.getContentResolver().query(uri, projections, null, null, null);
            if (contactCursor.moveToFirst()) {
                String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                return displayName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                contactCursor.close();
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Checks only the front-camera feature flag; hasCamera checks the back camera flag.
     */
    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.front");
    }

    /**
     * Builds, but does not show, the dialog for turning on stealth mode.
     */
    public static Dialog createStealthModeDialog(final Activity activity, final CheckBoxPreference element) {
        final AppPrefs appPrefs = new AppPrefs(activity);
        // String.replace swaps every "@" in the message template for the stored password.
        String message = activity.getResources().getString(R.string.dialog_stealth_mode_msg).replace("@", appPrefs.getPassword());
        DialogInterface.OnClickListener goListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When both the recovery email and the answer are empty, the user is sent to set a
                // recovery email first and the box stays unchecked.
                if ("".equals(appPrefs.getRecoveryEmail())) {
                    if ("".equals(appPrefs.getAnswer(activity))) {
                        DialogHelper.showMessageDialog(activity, R.string.msg_recover_email_required, new ClickCallback() {
                            public void onClick() {
                                DialogHelper.showEmailRecoverDialog(activity);
                            }
                        });
                        return;
                    }
                }
                // Without the plugin, the install dialog is shown and the box stays unchecked.
                // With it, the plugin screen opens, IntroActivity is disabled and the box is
                // checked.
                boolean isPluginInstalled = AppUtils.isPluginInstalled(activity);
                if (isPluginInstalled == false) {
                    AppUtils.showProcessManagerDialog(activity, element);
                } else {
                    IntentHelper.openPluginActivity(activity);
                    AppUtils.disableIntroActivity(activity);
                    element.setChecked(true);
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_stealth_mode_title).setMessage(message).setPositiveButton(android.R.string.ok, goListener).setNegativeButton(android.R.string.cancel, cancelListener);
        return builder.create();
    }

    /**
     * Shows at once a dialog whose OK copies the plugin APK out of the assets and starts its
     * install. The stealthModeBox argument is not used.
     */
    public static void showProcessManagerDialog(final Activity activity, CheckBoxPreference stealthModeBox) {
        DialogInterface.OnClickListener goListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AppUtils.installPluginFromAssets(activity, "PerfectApplock_Plugin.apk");
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_proc_mgr_title).setMessage(R.string.dialog_proc_mgr_summary).setPositiveButton(android.R.string.ok, goListener).setNegativeButton(android.R.string.cancel, cancelListener);
        Dialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Copies the named asset into the app's external files folder and hands it to installApk. A
     * missing folder or asset ends as a printed IOException, with no install started.
     */
    public static void installPluginFromAssets(Activity activity, String fileName) {
        try {
            File pluginDir = activity.getExternalFilesDir(null);
            if (pluginDir == null) {
                throw new IOException("External storage is not available");
            }
            // The copy goes into getExternalFilesDir, which needs no storage permission.
            String tempPath = new File(pluginDir, fileName).getAbsolutePath();
            InputStream in = activity.getAssets().open(fileName);
            StreamUtils.saveStreamToFile(in, tempPath);
            AppUtils.installApk(activity, tempPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only whichDlg 2 builds a dialog; any other value returns null.
     */
    public static Dialog createBuyAppDialog(int whichDlg, final Context context, final Activity activity) {
        Dialog dialog = null;
        switch (whichDlg) {
            case 2:
                DialogInterface.OnClickListener buyListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openMarketPage(context);
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // dismissDialog throws when dialog 2 was not shown through showDialog;
                            // that is swallowed, so cancel then has no effect.
                            activity.dismissDialog(2);
                        } catch (Exception e) {
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.dialog_buy_app_title).setMessage(R.string.dialog_buy_app_msg2).setPositiveButton(android.R.string.ok, buyListener).setNegativeButton(android.R.string.cancel, cancelListener);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Opens a chooser to share plain text. No NEW_TASK flag is set, so the context passed in
     * should be an Activity.
     */
    public static void shareAppLink(Context context) {
        String title = context.getResources().getString(R.string.dialog_share_with_friend_title);
        String message = context.getResources().getString(R.string.msg_share_download_msg);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * One-button dialog; sharing also stores the never-shown flag, so a caller checking that flag
     * will not show it again.
     */
    public static Dialog createShareDialog(final Activity activity) {
        DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                shareAppLink(activity);
                new AppPrefs(activity).setShareWithFriendsNeverShown();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_share_with_friend_title).setMessage(R.string.dialog_share_with_friend_msg).setPositiveButton(android.R.string.ok, shareListener);
        return builder.create();
    }

    /**
     * OK opens the web store page; the dialog has no cancel button.
     */
    public static Dialog createUnlimitedNoticeDialog(final Context context) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openMarketWebPage(context);
            }
        };
        // The title is the literal "NOTICE", not a resource, so it is never translated.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("NOTICE").setMessage(R.string.dialog_unlimited_free_alert1).setPositiveButton(android.R.string.ok, okListener);
        return builder.create();
    }

    /**
     * Three buttons: OK stores the run-from-password flag, opens the store listing and stops the
     * poll. Later only closes. Never stops the poll without opening the store. reportAdapter is
     * not used.
     */
    public static Dialog createPollDialog(final Activity activity, final ArrayAdapter<CharSequence> reportAdapter) {
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs appPrefs = new AppPrefs(activity);
                appPrefs.setRunFromPassword(true);
                openMarketListing(activity);
                appPrefs.setPollNeverShown();
            }
        };
        DialogInterface.OnClickListener later = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener neverShown = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new AppPrefs(activity).setPollNeverShown();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_poll_title).setMessage(R.string.dialog_poll_msg).setPositiveButton(android.R.string.ok, ok).setNegativeButton(R.string.col_later, later).setNeutralButton(R.string.btn_never_shown, neverShown);
        return builder.create();
    }

    /**
     * Deletes the package from the locked table. Toasts, both the success one with the label and
     * the error one, show only when runFromQuickAction is false.
     */
    public static void removeLockRecord(Context context, String packageName, String label, boolean runFromQuickAction) {
        LockedAppsDb lockedAppsDb = null;
        try {
            lockedAppsDb = new LockedAppsDb(context);
            lockedAppsDb.open();
            lockedAppsDb.delete(packageName);
            if (!runFromQuickAction) {
                Toast.makeText(context, label + " " + context.getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (!runFromQuickAction) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
            }
        } finally {
            try {
                // The close runs whether the delete worked or not; a null Db, when construction
                // failed, is swallowed.
                lockedAppsDb.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts the package and label into the locked table. Opposite to removeLockRecord, the
     * success toast shows only when runFromQuickAction is true, and the error toast shows every
     * time.
     */
    public static void insertLockRecord(Context context, String packageName, String label, boolean runFromQuickAction) {
        LockedAppsDb lockedAppsDb = null;
        try {
            lockedAppsDb = new LockedAppsDb(context);
            lockedAppsDb.open();
            lockedAppsDb.insert(packageName, label);
            if (runFromQuickAction) {
                Toast.makeText(context, label + " " + context.getResources().getString(R.string.msg_insert), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                lockedAppsDb.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts one package into the rotation lock table; a failure shows the generic error toast.
     */
    public static void restoreRotationLockEntry(Context context, String packageName) {
        RotationLockDb rotationLockDb = null;
        try {
            rotationLockDb = new RotationLockDb(context);
            rotationLockDb.open();
            rotationLockDb.insert(packageName);
            // The Db is closed here and again in finally; an error from the second close is only
            // printed.
            rotationLockDb.close();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                rotationLockDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one package into the fake popup table, with the same close and toast pattern as
     * restoreRotationLockEntry.
     */
    public static void restoreFakePopupEntry(Context context, String packageName) {
        FakePopupDb fakePopupDb = null;
        try {
            fakePopupDb = new FakePopupDb(context);
            fakePopupDb.open();
            fakePopupDb.insert(packageName);
            fakePopupDb.close();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                fakePopupDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one package into the finger popup table, with the same close and toast pattern.
     */
    public static void restoreFingerPopupEntry(Context context, String packageName) {
        FingerPopupDb fingerPopupDb = null;
        try {
            fingerPopupDb = new FingerPopupDb(context);
            fingerPopupDb.open();
            fingerPopupDb.insert(packageName);
            fingerPopupDb.close();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                fingerPopupDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same set-style filter as filterFakePopupApps, against the locked apps table.
     */
    public static HashMap filterLockedApps(Context context, ArrayList<AppEntry> appEntryList) {
        HashMap storedPackages = getLockedPackages(context);
        HashMap hashMap = new HashMap();
        for (AppEntry appEntry : appEntryList) {
            String packageName = appEntry.packageName;
            if (storedPackages.containsKey(packageName)) {
                hashMap.put(packageName, "");
            }
        }
        return hashMap;
    }

    /**
     * Returns the locked-table rows as maps, built by CursorHelper from the cursor and the set of
     * launchable packages. On failure it shows an error toast and returns an empty list.
     */
    public static List<HashMap> getLockedAppRecords(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List records = new ArrayList();
        Cursor cursor = null;
        LockedAppsDb lockedAppsDb = null;
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            // Keys are the packages of every MAIN/LAUNCHER activity; values are "" so the map is
            // used as a set.
            HashMap launcherMap = new HashMap();
            for (ResolveInfo info : resolveInfos) {
                launcherMap.put(info.activityInfo.applicationInfo.packageName, "");
            }
            lockedAppsDb = new LockedAppsDb(context);
            lockedAppsDb.open();
            cursor = lockedAppsDb.queryAll();
            records = CursorHelper.toRecordList(context, cursor, "package_name", launcherMap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                lockedAppsDb.close();
            } catch (Exception e) {
            }
        }
        return records;
    }

    /**
     * Reads every locked-table row into a map of package name to "". Duplicate rows collapse to
     * one key, and on failure the map holds whatever was read before the error.
     */
    public static HashMap getLockedPackages(Context context) {
        LockedAppsDb lockedAppsDb = null;
        Cursor cursor = null;
        HashMap packages = new HashMap();
        String packageName = "";
        try {
            lockedAppsDb = new LockedAppsDb(context);
            lockedAppsDb.open();
            cursor = lockedAppsDb.queryAll();
            // Moves by position from 0 to getCount()-1, reading the package_name column each time.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                packages.put(packageName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The application context keeps the toast from being tied to a finishing Activity.
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                lockedAppsDb.close();
            } catch (Exception e) {
            }
        }
        return packages;
    }

    /**
     * Same set-style filter against the rotation lock table.
     */
    public static HashMap filterRotationLockApps(Context context, ArrayList<AppEntry> appEntryList) {
        HashMap storedPackages = getRotationLockPackages(context);
        HashMap hashMap = new HashMap();
        for (AppEntry appEntry : appEntryList) {
            String packageName = appEntry.packageName;
            if (storedPackages.containsKey(packageName)) {
                hashMap.put(packageName, "");
            }
        }
        return hashMap;
    }

    /**
     * Reads the rotation lock table into a package-to-"" map, with the same loop and error
     * handling as getLockedPackages.
     */
    public static HashMap getRotationLockPackages(Context context) {
        RotationLockDb rotationLockDb = null;
        Cursor cursor = null;
        HashMap packages = new HashMap();
        String packageName = "";
        try {
            rotationLockDb = new RotationLockDb(context);
            rotationLockDb.open();
            cursor = rotationLockDb.queryAll();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                packages.put(packageName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                rotationLockDb.close();
            } catch (Exception e) {
            }
        }
        return packages;
    }

    /**
     * Same set-style filter against the finger popup table.
     */
    public static HashMap filterFingerPopupApps(Context context, ArrayList<AppEntry> appEntryList) {
        HashMap storedPackages = getFingerPopupPackages(context);
        HashMap hashMap = new HashMap();
        for (AppEntry appEntry : appEntryList) {
            String packageName = appEntry.packageName;
            if (storedPackages.containsKey(packageName)) {
                hashMap.put(packageName, "");
            }
        }
        return hashMap;
    }

    /**
     * Reads the fake popup table into a package-to-"" map.
     */
    public static HashMap getFakePopupPackages(Context context) {
        FakePopupDb fakePopupDb = null;
        Cursor cursor = null;
        HashMap packages = new HashMap();
        String packageName = "";
        try {
            fakePopupDb = new FakePopupDb(context);
            fakePopupDb.open();
            cursor = fakePopupDb.queryAll();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                packages.put(packageName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                fakePopupDb.close();
            } catch (Exception e) {
            }
        }
        return packages;
    }

    /**
     * Reads the finger popup table into a package-to-"" map; loadScreenOffFlags and
     * loadFingerFlags both return this.
     */
    public static HashMap getFingerPopupPackages(Context context) {
        FingerPopupDb fingerPopupDb = null;
        Cursor cursor = null;
        HashMap packages = new HashMap();
        String packageName = "";
        try {
            fingerPopupDb = new FingerPopupDb(context);
            fingerPopupDb.open();
            cursor = fingerPopupDb.queryAll();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                packages.put(packageName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                fingerPopupDb.close();
            } catch (Exception e) {
            }
        }
        return packages;
    }

    /**
     * Fills an AppEntry with package name, label and icon. If the package is not found, the entry
     * comes back with its default field values, so callers must allow for an empty entry.
     */
    public static AppEntry loadAppInfo(final Context context, String packageName) {
        final AppEntry appEntry = new AppEntry();
        try {
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            appEntry.setPackageName(packageName);
            // Prefixing "" turns the CharSequence label into a String.
            appEntry.setLabel("" + packageManager.getApplicationLabel(info));
            appEntry.setIcon(packageManager.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appEntry;
    }

    /**
     * Returns the app's label, or "" for an unknown package.
     */
    public static String getAppLabel(final Context context, String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return "" + packageManager.getApplicationLabel(info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Lists system or updated-system apps that are launchable, or the one extra package named
     * literally. Home apps returned by getLauncherPackagesExcludingSelf are skipped, so this app
     * and the settings package are not removed that way.
     */
    public static List<ApplicationInfo> getVisibleSystemApps(Context context) {
        ArrayList arrayList = new ArrayList();
        List<String> launcherPackages = getLauncherPackages(context);
        List<String> launcherPackagesExcludingSelf = getLauncherPackagesExcludingSelf(context);
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : appList) {
            int flags = app.flags;
            boolean isSystemApp = false;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                isSystemApp = true;
            }
            if (!isSystemApp) {
                continue;
            }
            if (launcherPackagesExcludingSelf != null) {
                if (launcherPackagesExcludingSelf.contains(app.packageName)) {
                    continue;
                }
            }
            if (launcherPackages.contains(app.packageName) || "com.sec.android.app.controlpanel".equals(app.packageName)) {
                arrayList.add(app);
            }
        }
        return arrayList;
    }


    /**
     * Builds the app list a screen shows for displayMode. Base rule: launchable, or the one
     * literal package; not another home app; not this app.
     */
    public static List<ApplicationInfo> getAppListByMode(Context context, int displayMode) {
        PackageManager packageManager = context.getPackageManager();
        List<String> launcherPackagesExcludingSelf = getLauncherPackagesExcludingSelf(context);
        List<String> launcherPackages = getLauncherPackages(context);
        List<ApplicationInfo> list = new ArrayList();
        for (ApplicationInfo app : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (launcherPackages.contains(app.packageName)
                    || "com.sec.android.app.controlpanel".equals(app.packageName)) {
                if (launcherPackagesExcludingSelf == null ||
                        !launcherPackagesExcludingSelf.contains(app.packageName)) {
                    if (!app.packageName.equals(context.getPackageName())) {
                        // mode 6 keeps only system apps, mode 7 only user apps
                        if (displayMode == 6) {
                            int flags = app.flags;
                            boolean isSystemApp = (flags & ApplicationInfo.FLAG_SYSTEM)
                                    == ApplicationInfo.FLAG_SYSTEM
                                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                                    == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
                            if (isSystemApp) {
                                list.add(app);
                            }
                        } else if (displayMode == 7) {
                            int flags = app.flags;
                            boolean isSystemApp = (flags & ApplicationInfo.FLAG_SYSTEM)
                                    == ApplicationInfo.FLAG_SYSTEM
                                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                                    == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
                            if (!isSystemApp) {
                                list.add(app);
                            }
                        } else {
                            // Modes other than 6 and 7 take every app passing the base rule here;
                            // modes 1 to 5 are narrowed below.
                            list.add(app);
                        }
                    }
                }
            }
        }

        // Modes 1 to 5 keep only the apps stored in the matching table.
        if (displayMode != 0
                && displayMode != 6
                && displayMode != 7) {
            // A mode outside 0 to 7, for example 8, keeps this empty map, so the result is an
            // empty list.
            HashMap storedPackages = new HashMap();
            if (displayMode == 1) {
                storedPackages = getLockedPackages(context);
            } else if (displayMode == 2) {
                storedPackages = getScreenFilterSettings(context);
            } else if (displayMode == 3) {
                storedPackages = getRotationLockPackages(context);
            } else if (displayMode == 4) {
                storedPackages = getFakePopupPackages(context);
            } else if (displayMode == 5) {
                storedPackages = getFingerPopupPackages(context);
            }
            List<ApplicationInfo> newList = new ArrayList();
            if (storedPackages != null) {
                for (ApplicationInfo app : list) {
                    String packageName = app.packageName;
                    if (storedPackages.containsKey(packageName)) {
                        newList.add(app);
                    }
                }
            }
            list = newList;
        }
        return list;
    }

    /**
     * Returns package name to a map of the three screen-filter columns as strings. If two rows
     * share a package, the later row read wins.
     */
    public static HashMap getScreenFilterSettings(Context context) {
        LockDbHelper lockDbHelper = null;
        Cursor cursor = null;
        HashMap settingsByPackage = new HashMap();
        String packageName = "";
        try {
            lockDbHelper = new LockDbHelper(context);
            lockDbHelper.open();
            cursor = lockDbHelper.queryAll();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                HashMap columns = new HashMap();
                String filterLevel = cursor.getString(cursor.getColumnIndex("filter_level"));
                String enableForceFlag = cursor.getString(cursor.getColumnIndex("enable_force_flag"));
                String enableBlockScreenOff = cursor.getString(cursor.getColumnIndex("enable_block_screen_off"));
                columns.put("filter_level", filterLevel);
                columns.put("enable_force_flag", enableForceFlag);
                columns.put("enable_block_screen_off", enableBlockScreenOff);
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                settingsByPackage.put(packageName, columns);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.msg_err_1), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                cursor.close();
                lockDbHelper.close();
            } catch (Exception e) {
            }
        }
        return settingsByPackage;
    }

    /**
     * Unlike the other filters, the values here are the column maps from getScreenFilterSettings,
     * not "".
     */
    public static HashMap filterScreenFilterApps(Context context, ArrayList<AppEntry> appEntryList) {
        HashMap storedSettings = getScreenFilterSettings(context);
        HashMap filtered = new HashMap();
        for (AppEntry appEntry : appEntryList) {
            String packageName = appEntry.packageName;
            if (storedSettings.containsKey(packageName)) {
                filtered.put(packageName, storedSettings.get(packageName));
            }
        }
        return filtered;
    }

    /**
     * All three files live in the app's files folder. With choice 2 and only wallpaper.jpg
     * present, that file is returned whatever wallpaperIndex is. If either w1 or w2 is missing, both are
     * rebuilt from the system wallpaper. wallpaperIndex 1 gives the width-by-height crop and 2 the swapped
     * one; any other value returns null.
     */
    public static Bitmap loadWallpaperBitmap(Context context, int wallpaperIndex) {
        AppPrefs appPrefs = new AppPrefs(context);
        // The parent of getFilesDir plus "/files" is the files folder itself, where openFileOutput
        // in saveWallpaperFiles writes w1.jpg and w2.jpg.
        String phoneWallPath = context.getFilesDir().getParent() + "/files/wallpaper.jpg";
        String firstWallPath = context.getFilesDir().getParent() + "/files/w1.jpg";
        String seconedWallPath = context.getFilesDir().getParent() + "/files/w2.jpg";
        File phoneWallpaper = new File(phoneWallPath);
        File firstWallpaper = new File(firstWallPath);
        File secondWallpaper = new File(seconedWallPath);
        if (appPrefs.getWallpaperChoice() == 2 && phoneWallpaper.exists() && !firstWallpaper.exists() && !secondWallpaper.exists()) {
            try (FileInputStream fis = new FileInputStream(new File(phoneWallPath))) {
                return BitmapFactory.decodeStream(fis, null, null);
            } catch (IOException e) {
            }
        }
        if (!firstWallpaper.exists() || !secondWallpaper.exists()) {
            BitmapDrawable wallpaper = (BitmapDrawable) context.getWallpaper();
            Bitmap wallBitmap = wallpaper.getBitmap();
            // recycleBitmap false keeps the bitmap owned by the system wallpaper drawable alive
            // after cropping.
            saveWallpaperFiles(context, wallBitmap, "", false);
        }
        if (1 == wallpaperIndex) {
            try (FileInputStream fis = new FileInputStream(new File(firstWallPath))) {
                return BitmapFactory.decodeStream(fis, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (2 == wallpaperIndex) {
            try (FileInputStream fis = new FileInputStream(new File(seconedWallPath))) {
                return BitmapFactory.decodeStream(fis, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Searches Build.BRAND, FINGERPRINT and PRODUCT, lower-cased, for one fixed word. Returns true
     * on the first hit and false when none matches or a field is null and throws.
     */
    public static boolean isSamsungDevice() {
        try {
            if (Build.BRAND.toLowerCase().indexOf("samsung") != -1 ) return true;
            if (Build.FINGERPRINT.toLowerCase().indexOf("samsung") != -1 ) return true;
            if (Build.PRODUCT.toLowerCase().indexOf("samsung") != -1 ) return true;
            if (Build.PRODUCT.toLowerCase().indexOf("samsung") != -1 ) return true;
            return false;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes two JPEG crops of the wallpaper at quality 90: w1.jpg at screen width by height and
     * w2.jpg at height by width. Example on a 1080x1920 screen: w1 is 1080x1920 and w2 is
     * 1920x1080. A null bitmap means it is decoded from wpFilePath.
     */
    public static void saveWallpaperFiles(Context context, Bitmap wallpaperBitmap, String wpFilePath, boolean recycleBitmap) {
        try {
            AppPrefs appPrefs = new AppPrefs(context);
            if (null == wallpaperBitmap) {
                wallpaperBitmap = BitmapFactory.decodeFile(wpFilePath, null);

                try {
                    ExifInterface exif = new ExifInterface(wpFilePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // Turns the decoded image by its EXIF orientation so the crops are upright; an
                    // EXIF read error keeps it unrotated.
                    wallpaperBitmap = BitmapUtil.rotateBitmap(wallpaperBitmap, BitmapUtil.exifToDegrees(orientation));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int screenWidth = ImageLoader.getScreenWidth(context);
            int screenHeight = ImageLoader.getScreenHeight(context);
            Bitmap firstBitmap = BitmapUtil.cropToSize(new Matrix(), wallpaperBitmap, screenWidth, screenHeight, true);
            // Mode 0 is MODE_PRIVATE, which replaces an existing file of the same name.
            try (FileOutputStream out = context.openFileOutput("w1.jpg", 0)) {
                firstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            if (firstBitmap != null) {
                // Each crop is recycled right after it is written to free its pixels before the
                // next one is made.
                firstBitmap.recycle();
            }

            Bitmap secondBitmap = BitmapUtil.cropToSize(new Matrix(), wallpaperBitmap, screenHeight, screenWidth, true);
            try (FileOutputStream out = context.openFileOutput("w2.jpg", 0)) {
                secondBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            if (secondBitmap != null) {
                secondBitmap.recycle();
            }

            // Clearing both cached backgrounds makes screens load the new files instead of the old
            // bitmaps.
            BaseActivity.phoneBackground = null;
            BaseActivity.tabletBackground = null;

            // The source is recycled only when the caller owns it; loadWallpaperBitmap passes
            // false for the system wallpaper bitmap.
            if (recycleBitmap == true) {
                if (wallpaperBitmap != null) {
                    wallpaperBitmap.recycle();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.msg_set_wallpaper_err_1), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the soft keyboard for editText's window 300 ms later. new Handler() binds to the
     * calling thread's Looper, so this must be called from a Looper thread such as the main
     * thread.
     */
    public static void hideKeyboardDelayed(final Context context, final EditText editText) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
                    IBinder token = editText.getWindowToken();
                    imm.hideSoftInputFromWindow(token, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * px times 160 over the density dpi, truncated. Example: 300 px at 480 dpi gives 100 dp.
     */
    public static int pxToDp(Context context, int px) {
        return (int) (px * (160.0F / ScreenUtils.getDensityDpi(context)));
    }

    /**
     * dp times the display density, truncated. Example: 10 dp at density 2.625 gives 26 px (26.25
     * cut down).
     */
    public static int dpToPx(final Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dp * dm.density);
    }

    /**
     * Returns the default display's rotation as 0 to 3, the same values as Surface.ROTATION_0
     * through ROTATION_270.
     */
    public static int getDisplayOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getOrientation();
    }

    /**
     * Refreshes the stored server value on a worker thread. The stored value is rewritten only
     * when it changed; then the check time is recorded.
     */
    public static void fetchServerValue(final Context context, final ResultCallback callback, boolean force) {
        final AppPrefs appPrefs = new AppPrefs(context);
        // && binds tighter than ||, so the test reads due || (force && connected). When due, the
        // request goes out even without a connection; force alone needs a connection.
        if (appPrefs.isServerValueCheckDue(context) || force && isNetworkConnected(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        getMcc(context);
                        String urlString = AppConstants.serverValueUrl + "?version=" + getVersionCodeString(context);
                        String value = HttpHelper.httpGet(context, urlString);
                        if (!appPrefs.getServerValue().equals(value)) {
                            appPrefs.setServerValue(value);
                        }
                        // The check time is recorded only after a successful GET, so a failed
                        // fetch is retried at the next due check.
                        appPrefs.setServerValueCheckedNow();
                        if (callback != null) {
                            // The callback runs on this worker thread, not the main thread, so
                            // callers must post any UI work themselves.
                            callback.onResult(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Refreshes the stored server command on a worker thread, only when a check is due and a
     * connection exists.
     */
    public static void fetchServerCommand(final Context context, final ResultCallback callback) {
        final AppPrefs appPrefs = new AppPrefs(context);
        if (appPrefs.isServerCommandCheckDue(context) && isNetworkConnected(context)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // With no server id stored, it first refreshes the server value the same
                        // way fetchServerValue does.
                        if (appPrefs.getServerId() == null || "".equals(appPrefs.getServerId())) {
                            String valueUrl = AppConstants.serverValueUrl + "?version=" + getVersionCodeString(context);
                            String value = HttpHelper.httpGet(context, valueUrl);
                            if (!appPrefs.getServerValue().equals(value)) {
                                appPrefs.setServerValue(value);
                            }
                        }
                        // The URL is a fixed host plus pieces passed through StringCodec, with the
                        // stored server id encoded into the path.
                        String commandUrl = "http://service.example"
                                + StringCodec.decode("L3NlcnZpY2UvY29tbWFuZC9tc2VjdXJpdHkv")
                                + StringCodec.encode(StringCodec.decode("c210cA==") + appPrefs.getServerId())
                                + StringCodec.decode("LmpzcA==");
                        // The command is the "line" value of the fetched result; it is stored only
                        // when it differs, and the check time is recorded afterwards.
                        String command = HttpHelper.fetchResult(context, commandUrl, null).getValue("line");
                        if (!appPrefs.getServerCommand().equals(command)) {
                            appPrefs.setServerCommand(command);
                        }
                        appPrefs.setServerCommandCheckedNow();
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches a per-country setting string and stores it for Korean or other users, only when
     * registered, the delay has passed or ignoreDelay is set, and a connection exists.
     */
    public static void fetchCarrierSettings(final Context context, final boolean ignoreDelay) {
        final AppPrefs appPrefs = new AppPrefs(context);
        // The Korean test runs on the calling thread before the worker starts, so both branches
        // below use the same answer.
        final boolean korean = AppUtils.isKoreanCarrier(context);
        if (AppConstants.isRegistered == true) {
            if (appPrefs.isAdDelayPassed(context) || ignoreDelay) {
                if (AppUtils.isNetworkConnected(context)) {
                    final Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                int mcc = AppUtils.getMcc(context);
                                String urlString = AppConstants.ratioUrl + "?mcc=" + mcc + "&version=" + AppUtils.getVersionCodeString(context);
                                String ratioRaw = DateTextUtil.nullToEmpty(HttpHelper.httpGet(context, urlString));
                                // throws when the response is not a ratio
                                Float.parseFloat(ratioRaw.replaceAll(":", "").replaceAll("=", ""));
                                if (korean) {
                                    appPrefs.setAdType(ratioRaw);
                                } else {
                                    appPrefs.setAdTypeEng(ratioRaw);
                                }
                                // The time stamp is written only on success, so a failed fetch
                                // does not push back the next try.
                                appPrefs.setTempLong5Now();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (korean) {
                                    // On failure the default is written only into an empty slot,
                                    // so an earlier good value is kept.
                                    if ("".equals(appPrefs.getAdType())) {
                                        appPrefs.setAdType("24:26=5:5");
                                    }
                                } else {
                                    if ("".equals(appPrefs.getAdTypeEng())) {
                                        appPrefs.setAdTypeEng("24:26=5:5");
                                    }
                                }
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
    }

    /**
     * Saves the system and music volumes in static fields before muting both, and sets volumesSaved
     * to mark them as saved. A second call before restoreAudioVolume overwrites the saved levels
     * with the current ones.
     */
    public static void muteAudioStreams(final Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AppConstants.volumesSaved = true;
            AppConstants.savedSystemVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            AppConstants.savedMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            am.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            am.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (Exception e) {
        }
    }

    /**
     * Puts back the volumes saved by muteAudioStreams and unmutes both streams; returns at once
     * when nothing was saved.
     */
    public static void restoreAudioVolume(final Context context) {
        try {
            if (AppConstants.volumesSaved == false) {
                return;
            }
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Each saved level is reset to -1 once applied, so a stream is restored at most once
            // per save.
            if (AppConstants.savedSystemVolume != -1) {
                // Flag 0 sets the volume without showing the volume panel or playing a sound.
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, AppConstants.savedSystemVolume, 0);
                am.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                AppConstants.savedSystemVolume = -1;
            }
            if (AppConstants.savedMusicVolume != -1) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, AppConstants.savedMusicVolume, 0);
                am.setStreamMute(AudioManager.STREAM_MUSIC, false);
                AppConstants.savedMusicVolume = -1;
            }
            AppConstants.volumesSaved = false;
        } catch (Exception e) {
        }
    }

    /**
     * Fires a GET at url on a worker thread and ignores the response, only when registered and a
     * connection exists.
     */
    public static void sendHttpGetAsync(final Context context, final String url) {
        if (AppConstants.isRegistered == false) {
            return;
        }
        if (isNetworkConnected(context) == false) {
            return;
        }

        try {
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    // Uses the legacy Apache HTTP client; every failure is only printed.
                    HttpClient httpclient = new DefaultHttpClient();
                    try {
                        httpclient.execute(new HttpGet(url));
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts one wrong password per call and, from the point the count check passes, asks
     * CommonService (action 1) to act with the type, status and app label.
     */
    public static void sendCommonServiceAction(Context context, String type, String fakeStatus, String currentPackage) {
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.incrementWrongPasswordCount();
        // The count is raised before the test, so the first calls only count and return.
        if (!appPrefs.isWrongPasswordCountAtLeast3()) {
            return;
        }
        // Any package name containing "camera" is skipped, as is a null one.
        if (currentPackage == null || currentPackage.indexOf("camera") != -1) {
            return;
        }
        String appLabel = "";
        // "HSL" is a marker for the home screen and gets the translated home screen label instead
        // of a package label.
        if ("HSL".equals(currentPackage)) {
            appLabel += context.getText(R.string.col_home_screen);
        } else {
            appLabel = getAppLabel(context, currentPackage);
        }
        Intent intent = new Intent(context, CommonService.class);
        intent.putExtra("action", 1);
        intent.putExtra("param1", type);
        intent.putExtra("param2", fakeStatus);
        intent.putExtra("param3", appLabel);
        context.startService(intent);
    }

    /**
     * Opens ToastActivity with the same four extras as sendToastBroadcast. CLEAR_TOP reuses an
     * existing instance's task, and NO_HISTORY drops it once the user leaves.
     */
    public static void startToastActivity(Context context, String currentPkgName, int currentFilterLevel, boolean enableBlockScreenOff, boolean forceEnableFlag) {
        Intent intent = new Intent(context, ToastActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("currentPkgName", currentPkgName);
        intent.putExtra("filterLevel", currentFilterLevel);
        intent.putExtra("keep_screen_on", enableBlockScreenOff);
        intent.putExtra("rotation_lock", forceEnableFlag);
        context.startActivity(intent);
    }

    /**
     * Opens the stored password screen at once with every filter and popup flag false and no phone
     * number; launchLockScreenNow does exactly the same.
     */
    public static void launchLockScreen(Context context, String packageForActivity, String actionName) {
        boolean fromToast = false;
        boolean fromFakePopup = false;
        boolean fromPhoneSettings = false;
        launchPasswordActivity(context, "", packageForActivity, actionName, -1, false, false, fromToast, fromFakePopup, fromPhoneSettings, "");
    }

    /**
     * Like launchLockScreen, but the screen opens after 300 ms.
     */
    public static void launchLockScreenDelayed(Context context, String packageForActivity, String actionName) {
        boolean fromToast = false;
        boolean fromFakePopup = false;
        boolean fromPhoneSettings = true;
        launchPasswordActivity(context, "", packageForActivity, actionName, -1, false, false, fromToast, fromFakePopup, fromPhoneSettings, "");
    }

    /**
     * Same arguments as launchLockScreen.
     */
    public static void launchLockScreenNow(Context context, String packageForActivity, String actionName) {
        boolean fromToast = false;
        boolean fromFakePopup = false;
        boolean fromPhoneSettings = false;
        launchPasswordActivity(context, "", packageForActivity, actionName, -1, false, false, fromToast, fromFakePopup, fromPhoneSettings, "");
    }

    /**
     * Like launchLockScreenDelayed, but passes phoneNumber in the extras.
     */
    public static void launchLockScreenDelayedWithPhone(Context context, String packageForActivity, String actionName, String phoneNumber) {
        boolean fromToast = false;
        boolean fromFakePopup = false;
        boolean fromPhoneSettings = true;
        launchPasswordActivity(context, "", packageForActivity, actionName, -1, false, false, fromToast, fromFakePopup, fromPhoneSettings, phoneNumber);
    }

    /**
     * Chooses the lock screen class from passwordType, or from the stored type when it is "",
     * fills the extras and starts it, at once or 300 ms later.
     */
    public static void launchPasswordActivity(Context context, String passwordType, String packageForActivity, String actionName, int currentFilterLevel, boolean enableBlockScreenOff, boolean forceEnableFlag, boolean fakePopup, boolean fingerPopup, boolean fromPhoneSettings, String phoneNumber) {
        AppPrefs appPrefs = new AppPrefs(context);
        String resolvedType;
        if ("".equals(passwordType)) {
            resolvedType = appPrefs.getPasswordType();
        } else {
            resolvedType = passwordType;
        }
        Class passwordActivityCls;
        // "2" selects the pattern screen and "4" the gesture screen; "3" and every other value use
        // PasswordActivity.
        if ("2".equals(resolvedType)) {
            passwordActivityCls = PatternPasswordActivity.class;
        } else if ("4".equals(resolvedType)) {
            passwordActivityCls = GesturePasswordActivity.class;
        } else if ("3".equals(resolvedType)) {
            passwordActivityCls = PasswordActivity.class;
        } else {
            passwordActivityCls = PasswordActivity.class;
        }
        final Intent activityIntent = new Intent(context, passwordActivityCls);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK with NEW_TASK finishes any activities already in the target task, so the lock
        // screen starts alone.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityIntent.putExtra("package_name", packageForActivity);
        activityIntent.putExtra("action", actionName);
        // pwd_type is sent only for an explicit type; for "" the screen has no such extra.
        if (!"".equals(passwordType)) {
            activityIntent.putExtra("pwd_type", passwordType);
        }
        // -1 means no screen filter; any other level sets both screen_filter and filterLevel.
        if (currentFilterLevel != -1) {
            activityIntent.putExtra("screen_filter", true);
        }
        if (currentFilterLevel != -1) {
            activityIntent.putExtra("filterLevel", currentFilterLevel);
        }
        // The boolean extras are added only when true, so the screen sees absent extras in the
        // false case.
        if (enableBlockScreenOff == true) {
            activityIntent.putExtra("keep_screen_on", enableBlockScreenOff);
        }
        if (forceEnableFlag == true) {
            activityIntent.putExtra("rotation_lock", forceEnableFlag);
        }
        if (fakePopup == true) {
            activityIntent.putExtra("fake_popup", fakePopup);
        }
        if (fingerPopup == true) {
            activityIntent.putExtra("finger_popup", fingerPopup);
        }
        // phoneNumber is always added, even when it is "".
        activityIntent.putExtra("phoneNumber", phoneNumber);
       
        if (fromPhoneSettings == true) {
            // The Timer runs the start on its own background thread 300 ms later.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    context.startActivity(activityIntent);
                }
            }, 300);
        } else {
            context.startActivity(activityIntent);
        }
    }

    /**
     * Returns the class names of every activity handling ACTION_DIAL, in the order the
     * PackageManager lists them.
     */
    public static String[] getDialerActivityNames(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent trIntent = new Intent(Intent.ACTION_DIAL);
        List<ResolveInfo> trList = packageManager.queryIntentActivities(trIntent, 0);
        String[] trNamelist = new String[trList.size()];
        int index = 0;
        for (ResolveInfo resolveInfo : trList) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            trNamelist[index] = activityInfo.name;
            index++;
        }
        return trNamelist;
    }

    /**
     * Sends HOME+DEFAULT restricted to this package, so it reaches this app's home activity; while
     * that is disabled the start throws and is only printed.
     */
    public static void openHomeLauncher(Context context) {
        try {
            Intent intent1 = new Intent();
            intent1.setPackage(context.getPackageName());
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.addCategory(Intent.CATEGORY_HOME);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to open the home activity of the stored pending package. On failure it disables this
     * app's home activity and then sends the generic HOME intent, which no longer resolves to this
     * app.
     */
    public static void openHomeScreenSafely(Context context) {
        Intent intent1;
        try {
            AppPrefs appPrefs = new AppPrefs(context);
            intent1 = new Intent();
            intent1.setPackage(appPrefs.getPendingPackage(context));
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            intent1.addCategory(Intent.CATEGORY_HOME);
            // No NEW_TASK flag is set, so from a non-Activity context this throws and the fallback
            // runs.
            context.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            disableHomeLauncherActivity(context);
            goToHomeScreen(context);
        }
    }

    /**
     * NEW_TASK allows a start from a service or receiver context.
     */
    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same pattern as openMainActivity, for StartMainPopupActivity.
     */
    public static void openStartMainPopup(Context context) {
        Intent intent = new Intent(context, StartMainPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends action 36 to AppLockService.
     */
    public static void startAppLockServiceAction36(Context context) {
        Intent intent1 = new Intent(context, AppLockService.class);
        intent1.putExtra("action", 36);
        context.startService(intent1);
    }

    /**
     * Starts the plugin's service by action and package. A failure, such as the plugin being
     * absent or a background start being refused from Android 8, is only printed.
     */
    public static void startPluginService(final Context context) {
        try {
            Intent intent = new Intent("com.meltevel.applock.plugin.service");
            intent.setPackage("com.meltevel.applock.plugin");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * nextInt(9999) gives 0 to 9998, left-padded to four digits; e.g. 42 gives "0042".
     */
    public static String generateRandomPin() {
        SecureRandom random = new SecureRandom();
        int value = random.nextInt(9999);
        String randomPwd = ("" + value);
        String paddedPwd = DateTextUtil.padLeft(randomPwd, 4, '0');
        return paddedPwd;
    }

    /**
     * Despite its name, returns the packages of HOME+DEFAULT activities, i.e. home apps, leaving
     * out this app and the settings package.
     */
    public static List<String> getLauncherPackagesExcludingSelf(Context context) {
        List<String> packages = new ArrayList<String>();

        PackageManager pManager = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.addCategory(Intent.CATEGORY_HOME);
        queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resolveInfos) {
            String pkgName = info.activityInfo.applicationInfo.packageName;
            if (pkgName.equals(context.getPackageName())) {
                continue;
            } else if ("com.android.settings".equals(pkgName)) {
                continue;
            }
            packages.add(pkgName);
        }
        return packages;
    }

    /**
     * Returns each installed package name once, in the order getInstalledPackages lists them.
     */
    public static List<String> getInstalledPackageNames(Context context) {
        List<String> packages = new ArrayList<String>();
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pkgInfo : pkgList) {
            String packageName = pkgInfo.packageName;
            if (packages.contains(packageName) == true) {
                continue;
            }
            packages.add(packageName);
        }
        return packages;
    }

    /**
     * First step of a screen's onCreate: applies the given locale (e.g. "en"), or else the
     * English locale when forceEnglish or the stored setting asks for it, and records the screen
     * size.
     */
    public static void setup(Activity activity, String localeName, boolean forceEnglish) {
        if (localeName != null && !"".equals(localeName)) {
            Configuration configuration = activity.getResources().getConfiguration();
            // A language-only Locale is applied to this activity's Resources before its views read
            // strings.
            configuration.locale = new Locale(localeName);
            activity.getResources().updateConfiguration(configuration, null);
        } else if (forceEnglish) {
            forceEnglishLocale(activity);
        } else {
            applyEnglishLocaleIfNeeded(activity);
        }
        initScreenDimensions(activity);
    }

    /**
     * The value recorded at first start: the installed version code.
     */
    public static String getInitialValue(Context context) {
        return getVersionCodeString(context);
    }

    /**
     * Opens this app's lock screen, like launchLockScreen, with one more string extra.
     */
    public static void startLockActivityWithExtra(Context context, String extraName, String extraValue, String actionName) {
        // The screen class follows the stored password type only; "2" and "4" pick pattern and
        // gesture, all else PasswordActivity.
        AppPrefs appPrefs = new AppPrefs(context);
        String passwordType = appPrefs.getPasswordType();
        Class passwordActivityCls;
        if ("2".equals(passwordType)) {
            passwordActivityCls = PatternPasswordActivity.class;
        } else if ("4".equals(passwordType)) {
            passwordActivityCls = GesturePasswordActivity.class;
        } else {
            passwordActivityCls = PasswordActivity.class;
        }
        Intent intent = new Intent(context, passwordActivityCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // package_name is this app itself, not the app being opened.
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("action", actionName);
        // The extra named by the caller is added last, so an extraName of "package_name" or
        // "action" would overwrite those values.
        intent.putExtra(extraName, extraValue);
        context.startActivity(intent);
    }

    /**
     * Wi-Fi based lock: a network of the lock list is connected, so the lock is switched on and
     * the service (action 30) holds it on, whatever the time slots say.
     */
    public static void applyWifiLock(Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        // The stop-alarm flag is cleared and enable set before the service starts, so the service
        // sees the lock as on.
        appPrefs.setStopAlarm(false);
        appPrefs.setEnable(true);
        Intent intent = new Intent(context, AppLockService.class);
        intent.putExtra("action", 30);
        context.startService(intent);
    }

    /**
     * ssid is the lock network that was left: the hold ends and the lock goes on as usual, with
     * "AP disconnected" in the notification (action 32). null means a network of the unlock list
     * is connected: the lock is switched off ("Lock disabled by Wi-Fi").
     */
    public static void releaseWifiLock(Context context, String ssid) {
        // Writes the ssid to the connTest.log log before acting, with "null" for the
        // unlock-network case.
        AppLogger.log("connTest.log", "releaseWifiLock:" + ssid, true, true);
        if (ssid != null) {
            sendDisconnectApAction(context, ssid);
        } else {
            applyLockModeSix(context);
        }
    }

    /**
     * Forwards the SSID as the wifi-connect broadcast.
     */
    public static void onWifiConnected(Context context, String ssid) {
        sendWifiConnectedBroadcast(context, ssid);
    }

    /**
     * Forwards to the wifi-disconnect broadcast.
     */
    public static void onWifiDisconnected(Context context) {
        sendWifiDisconnectedBroadcast(context);
    }

    /**
     * OK opens the store page; cancel only closes the dialog.
     */
    public static Dialog createTrialExpiredDialog(final Activity activity) {
        return createBuyDialog(activity, R.string.dialog_buy_app_msg2);
    }

    /**
     * Same dialog as createTrialExpiredDialog with the other purchase message.
     */
    public static Dialog createPremiumDialog(final Activity activity) {
        return createBuyDialog(activity, R.string.dialog_buy_app_msg);
    }

    /**
     * A null negative listener still closes the dialog, since AlertDialog dismisses on any button.
     */
    private static Dialog createBuyDialog(final Activity activity, int messageId) {
        DialogInterface.OnClickListener buyListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openMarketPage(activity);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dialog_buy_app_title).setMessage(messageId).setPositiveButton(android.R.string.ok, buyListener).setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * The advice shown on first run: keep App Lock out of process managers.
     */
    public static Dialog createFirstRunDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.dialog_proc_mgr_summary).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * Explains the per-app options of the list: screen filter, rotation lock, fake and
     * fingerprint popups.
     */
    public static Dialog createHelpDialog(final Activity activity) {
        // The four tips are joined with blank lines between them.
        String message = activity.getString(R.string.tip_brightness) + "\n\n"
                + activity.getString(R.string.tip_rotation_lock) + "\n\n"
                + activity.getString(R.string.tip_fake_popup) + "\n\n"
                + activity.getString(R.string.tip_finger_popup);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    /**
     * Back on the old screens leaves App Lock for the home screen, so that it does not return to
     * an unlocked screen; the screen (or its tab host) is finished.
     */
    public static void handleBackKey(Activity activity) {
        // Home is brought forward before finishing, so no screen of this app shows in between.
        goToHomeScreen(activity);
        Activity top = activity.getParent() != null ? activity.getParent() : activity;
        top.finish();
    }

    /**
     * Packages with block-screen-off set: the store of that flag is the finger popup table.
     */
    public static HashMap loadScreenOffFlags(Context context) {
        return getFingerPopupPackages(context);
    }

    /**
     * Reads the same finger popup table as loadScreenOffFlags, so both return the same contents.
     */
    public static HashMap loadFingerFlags(Context context) {
        return getFingerPopupPackages(context);
    }
}
