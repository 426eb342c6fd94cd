/*
 * Wraps the app's default SharedPreferences in typed getters and setters for lock settings,
 * counters, timestamps and a remote configuration string. Setters open an editor, put one or a few
 * values and call commit, which writes synchronously on the calling thread; getters supply the
 * default used when a key is absent. The configuration is a comma-separated string kept under one
 * key, and each slot reader splits it again on every call, takes one index (some split that slot
 * further on ':') and falls back to a default when the slot is missing or unparsable. Time windows
 * compare a stored millisecond stamp with System.currentTimeMillis, so a stamp's setter must run
 * before its expiry check means anything. Several checks also consult AppConstants.isPremium or
 * AppUtils.isKoreanCarrier.
 */
package com.meltevel.applock.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.meltevel.applock.R;

import java.util.Random;

public class AppPrefs {
	
	/**
	 * All state lives in this one default preferences file and nothing is cached here, so each
	 * getter reads the current stored value and two AppPrefs objects built on the same app see
	 * each other's writes.
	 */
	SharedPreferences prefs = null;
	
	public AppPrefs(Context context){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	//////////////////////////////////////////////////////////////////////
	// default values
	//////////////////////////////////////////////////////////////////////
	public void setDefaults() {
		// Every put in this method goes into one editor and lands in a single commit at the end,
		// so no reader sees only some of the defaults applied.
		Editor editor = prefs.edit();
		editor.putBoolean("enable", true);
		editor.putBoolean("enable_screen_manager", true);
		// auto_login reads true when unset, so this branch runs only when it was explicitly turned
		// off; either way the key ends up true.
		if (isAutoLogin() == false) {
			editor.putBoolean("auto_login", true);
		}
		
		// always_lock is switched on only when delay_lock is off, so a user who chose delayed
		// locking keeps always_lock as it was.
		if (isDelayLock() == false) {
			editor.putBoolean("always_lock", true);
		}
		
		// After this the password is "7777" whatever it was before, the same value getPassword
		// falls back to and resetPassword stores.
		if (!"7777".equals(getPassword())) {
			editor.putString("pwd", "7777");
		}
		
		// set delay lock time to 5 minutes
		editor.putString("delay_locktime", "5");
		
		// delay_locktime is written as a string, not an int, because isDelayLockExpired reads it
		// with getString and parses it; an int stored under that key would make getString throw
		// ClassCastException.
		editor.commit();		
	}
	
	//////////////////////////////////////////////////////////////////////
	//  START of pref values
	//////////////////////////////////////////////////////////////////////
	public boolean isFirstStart() {
		// Reads true until setFirstStartDone stores false, so a fresh install and wiped app data
		// both count as a first start.
		return prefs.getBoolean("firstStart", true);
	}
	
	public void setFirstStartDone() {
		Editor editor = prefs.edit();
		editor.putBoolean("firstStart", false);
		editor.commit();		
	}	
	
	public int getMainRunCount(){
		return prefs.getInt("mainRunCnt", 0);		
	}
	
	public void incrementMainRunCount() {
		// Read-modify-write: the stored count plus one is written back, so from an unset key the
		// first call stores 1, the second 2.
		int cnt = getMainRunCount();
		Editor editor = prefs.edit();
		editor.putInt("mainRunCnt", ++cnt);
		editor.commit();
	}
	
	public int getFingerPopupCount(){
		return prefs.getInt("FingerPopupCnt", 0);		
	}
	
	public void incrementFingerPopupCount() {
		int cnt = getFingerPopupCount();
		Editor editor = prefs.edit();
		editor.putInt("FingerPopupCnt", ++cnt);
		editor.commit();
	}
	
	public void incrementFakePopupCount() {
		// Reads the count directly with default 0, so the first call stores 1.
		int cnt = prefs.getInt("FakePopupCnt", 0);
		Editor editor = prefs.edit();
		editor.putInt("FakePopupCnt", ++cnt);
		editor.commit();
	}	
	
	public boolean isFingerLockNeverShown(Context context){
		return prefs.getBoolean("fingerLockNeverShown", false);
	}
	
	public void setFingerLockNeverShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("fingerLockNeverShown", value);
		editor.commit();		
	}
	
	public boolean isFakeNeverShown(Context context){
		return prefs.getBoolean("fakeNeverShown", false);
	}
	
	public void setFakeNeverShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("fakeNeverShown", value);
		editor.commit();		
	}
	
	public void setPollNeverShown() {
		Editor editor = prefs.edit();
		// Only true is ever written here; isReviewRequestEnabled returns the negation of this key,
		// so this call also turns the review request off.
		editor.putBoolean("pollNeverShown", true);
		editor.commit();		
	}	
	
	public boolean isGalleryLockNeverShown() {
		return prefs.getBoolean("galleryLockNeverShown", false);
	}
	
	public void setGalleryLockNeverShown() {
		Editor editor = prefs.edit();
		editor.putBoolean("galleryLockNeverShown", true);
		editor.commit();		
	}	
	
	public void setShareWithFriendsNeverShown() {
		Editor editor = prefs.edit();
		editor.putBoolean("shareWithFriendsNeverShown", true);
		editor.commit();		
	}
	
	public void setRunFromPassword(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("runFromPassword", value);
		editor.commit();		
	}		
	
	public boolean isRunFromPassword(){
		return prefs.getBoolean("runFromPassword", false);
	}	
	
	public boolean isScreenFilterNeverShown(Context context){
		return prefs.getBoolean("screenFilterNeverShown", false);
	}
	
	public void setScreenFilterNeverShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("screenFilterNeverShown", value);
		editor.commit();		
	}
	
	public int getShowFilterCount(){
		return prefs.getInt("showFilterCnt", 0);		
	}	
	
	public void incrementShowFilterCount() {
		int cnt = getShowFilterCount();
		Editor editor = prefs.edit();
		editor.putInt("showFilterCnt", ++cnt);
		editor.commit();
	}	
	
	public boolean isRotationLockNeverShown(Context context){
		return prefs.getBoolean("rotationLockNeverShown", false);
	}
	
	public void setRotationLockNeverShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("rotationLockNeverShown", value);
		editor.commit();		
	}	
	
	public boolean isProcessMgrInstallNeverShown(Context context){
		return prefs.getBoolean("processMgrInstallNeverShown", false);
	}
	
	public void setProcessMgrInstallNeverShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("processMgrInstallNeverShown", value);
		editor.commit();		
	}		
	
	public String getOriginLocale() {
		// "" is both the value for never set and what clearOriginLocale stores, so callers cannot
		// tell the two apart.
		return prefs.getString("origin_locale", "");
	}

	public void setOriginLocale(Context context) {
		Editor editor = prefs.edit();
		// Only the language part of the current locale is kept, e.g. "en" for any English locale
		// whatever its country.
		editor.putString("origin_locale", context.getResources().getConfiguration().locale.getLanguage());
		editor.commit();
	}
	
	public void clearOriginLocale(Context context) {
		Editor editor = prefs.edit();
		editor.putString("origin_locale", "");
		editor.commit();
	}	
	
	/**
	 * if new update available then return true
	 * @param context
	 * @return
	 */
	public boolean isUpdateAvailable(Context context) {
		// format: min version code:true or false
		boolean isUpdate = false;
		// Slot 0 holds "versionCode:flag", e.g. "120:true"; with an installed versionCode of 110
		// the flag is "true" and 110 < 120, so the result is true, while "120:false" gives false
		// whatever is installed.
		String[] configs = getConfigString().split(",");
		// Any failure here, such as the package not being found, slot 0 without a colon or a
		// non-numeric code, lands in the empty catch and leaves the result false.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
			        context.getPackageName(), 0);
			if ("true".equals(configs[0].split(":")[1])) {
				if (info.versionCode < Integer.parseInt(configs[0].split(":")[0])) {
					isUpdate = true;
				}				
			}
		} catch (Exception e) {
		}			
		return isUpdate;
	}
	
	public boolean isUpdateRequired() {
		// key: min version code
		String[] configs = getConfigString().split(",");
		try {
			// Takes the number before the first colon of slot 44 and compares it with the
			// versionCode stored by setVersionCode, not the installed package's; e.g. "130:x"
			// against a stored 125 gives true.
			int minVersionCode = Integer.parseInt(configs[44].split(":")[0]);
			// -1 is getVersionCode's default, so before any setVersionCode call the answer is
			// false whatever the config says.
			if (getVersionCode() != -1) {
				if (getVersionCode() < minVersionCode) {
					return true;
				}				
			}
		} catch (Exception e) {
		}
		return false;
	}		
	
	public boolean isAndroidVersionChanged(String androidVersion) {
		// The stored value defaults to "", so any non-empty version counts as changed until
		// setAndroidVersion records it.
		return !getAndroidVersion().equals(androidVersion);
	}
	
	public boolean isPwdIncorrectDelay() {
		return prefs.getBoolean("pwd_incorrect_delay", false);
	}	

	///////////////////////////////////////////////////////////////////////////
	// config related
	///////////////////////////////////////////////////////////////////////////
	public String getConfigString() {
		// The whole remote configuration is one comma-separated string under this key; slot
		// numbers are positions in it, so a value inserted or removed shifts every later slot.
		return prefs.getString("tmp_tobedelete8", ""); 
	}
	
	public void setConfigString(String value) {
		Editor editor = prefs.edit();
		// Replacing the string changes the result of all slot readers at once; nothing is parsed
		// or checked when it is stored.
		editor.putString("tmp_tobedelete8", value);
		editor.commit();		
	}		
	
	public String getConfigSlot51() {
		// String.split drops trailing empty strings and an empty config splits into one empty
		// element, so a slot past the end throws, the catch swallows it and the default ("9" here)
		// is returned; an empty slot in the middle comes back as "" instead. The other slot
		// readers follow the same pattern with their own defaults.
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[51];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot50() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[50];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot49() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[49];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot52() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[52];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot53() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[53];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot54() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[54];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot55() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[55];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot56() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[56];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot57() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[57];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot59() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[59];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot60() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[60];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	
	public String getConfigSlot61() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[61];
		} catch (Exception e) {
		};
		
		return value;		
	}
	
	public String getConfigSlot62() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[62];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot63() {
		String value = "2";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[63];
		} catch (Exception e) {
			// Unlike most slot readers, a missing slot here prints a stack trace before the
			// default "2" is returned.
			e.printStackTrace();
		};
		
		return value;		
	}	
	
	public int getScreenFilterLimit() {
		// 0 is both the fallback for a missing or non-numeric slot 64 and the value
		// isScreenFilterLimitReached treats as no limit.
		int value = 0;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[64]);
		} catch (Exception e) {
			e.printStackTrace();
		};
		
		return value;		
	}	
	
	public String getConfigSlot65() {
		String value = "2";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[65];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot66() {
		String value = "11";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[66];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot67() {
		String value = "9";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[67];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot68() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[68];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public String getConfigSlot28() {
		String value = "18";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[28];
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	public int getFakePopupInterval() {
		// Slot 69 parsed as an int; any failure leaves 0, which shouldShowFakePopup takes as never
		// show.
		int value = 0;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[69]);
		} catch (Exception e) {
		};
		
		return value;		
	}	
	
	// fake screen control
	public boolean shouldShowFakePopup(Activity activity) {
		boolean isShow = false;
		// Intervals 0 and 1 leave the call counter untouched; any other value counts calls through
		// incrementFakePopupCallCount and decides from that count.
		int configNum = getFakePopupInterval();
		if (configNum == 0) {
			// not show
			isShow = false;
			
		} else if (configNum == 1) {
			// always show
			isShow = true;
			
		} else {
			// throttle here
			incrementFakePopupCallCount();
			
			// With an interval of 3 the counter goes 1, 2, 3 over three calls; the third reaches
			// the interval, resets the counter to 0 and shows, giving one popup per three calls. A
			// negative interval is never above the count, so it shows and resets on each call.
			if (configNum <= getFakePopupCallCount()) {
				resetFakePopupCallCount();
				isShow = true;
			}
		}
		return isShow;
	}		
	
	public String getConfigSlot29() {
		String value = "2";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[29];
		} catch (Exception e) {
			e.printStackTrace();
		};
		
		return value;		
	}	
	
	public String getConfigSlot33() {
		String value = "2";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[33];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot41() {
		String value = "11";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[41];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot73() {
		String value = "52";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[73];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot70() {
		String value = "51";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[70];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot71() {
		String value = "52";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[71];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot78() {
		String value = "52";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[78];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot76() {
		String value = "26";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[76];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	public String getConfigSlot74() {
		String value = "52";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[74];
		} catch (Exception e) {
			
		};
		
		return value;		
	}		
	
	public boolean isGoogleDeviceOrConfigFlag77() {
		boolean value = false;
		try {
			// A Google-branded device answers true without reading the config; BRAND is compared
			// ignoring case, so "Google" matches too.
			if ("google".equalsIgnoreCase(Build.BRAND)) {
				value = true;
			} else {
				String[] configs = getConfigString().split(",");
				// On other devices only an exact "Y" in slot 77 counts; a missing slot or config
				// leaves false.
				value = "Y".equals(configs[77]);
			}

		} catch (Exception e) {
		};
		
		return value;	
	}	
	
	public String getConfigSlot72() {
		String value = "";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[72];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getNewUpdateVersionCode() {
		String value = "";
		try {
			String[] configs = getConfigString().split(",");
			// Slot 44 is colon-separated; this takes the part before the first colon, e.g. "130"
			// from "130:abc:Y", or "" when the slot or config is missing.
			value = configs[44].split(":")[0];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot44Value() {
		String value = "";
		try {
			String[] configs = getConfigString().split(",");
			// The second colon part of slot 44, "abc" in the same example; a slot without a colon
			// gives "".
			value = configs[44].split(":")[1];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot45() {
		String value = "";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[45];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	
	
	public String getConfigSlot21() {
		String value = "5";
		try {
			String[] configs = getConfigString().split(",");
			value = configs[21];
		} catch (Exception e) {
			
		};
		
		return value;		
	}	

	public boolean isEnabled() {
		// Reads false until setDefaults or setEnable writes the key.
		return prefs.getBoolean("enable", false);
	}
	
	public void setEnable(boolean enabled) {
		Editor editor = prefs.edit();
		editor.putBoolean("enable", enabled);
		editor.commit();
	}	
	
	// current password
	public String getPassword() {
		// The fallback matches what setDefaults and resetPassword store, so an unset password and
		// a reset one behave the same.
		return prefs.getString("pwd", "7777");
	}	
	
	public void setPassword(String passCode) {
		Editor editor = prefs.edit();
		editor.putString("pwd", passCode);
		editor.commit();	
	}	
	
	public void setPwdFaceMsg(String message) {
		Editor editor = prefs.edit();
		editor.putString("pwd_face_msg", message);
		editor.commit();	
	}	
	
	public boolean isStealthMode() {
		return prefs.getBoolean("stealth_mode", false);
	}	
	
	public void disableStealthMode() {
		Editor editor = prefs.edit();
		editor.putBoolean("stealth_mode", false);
		editor.commit();	
	}	
	
	public boolean isPwdFaceTransparent() {
		// Defaults to true, unlike the other lock-face flags around it.
		return prefs.getBoolean("pwd_face_transparent", true);
	}	
	
	public void setPwdFaceTransparent(boolean willBeTransparent) {
		Editor editor = prefs.edit();
		editor.putBoolean("pwd_face_transparent", willBeTransparent);
		editor.commit();	
	}	
	
	public boolean isPwdFaceHideIcon() {
		return prefs.getBoolean("pwd_face_hide_icon", false);
	}	
	
	public void setPwdFaceHideIcon(boolean isHide) {
		Editor editor = prefs.edit();
		editor.putBoolean("pwd_face_hide_icon", isHide);
		editor.commit();	
	}	
	
	public boolean isPwdFaceHideBtn() {
		return prefs.getBoolean("pwd_face_hide_btn", false);
	}	
	
	public void setPwdFaceHideBtn(boolean isHide) {
		Editor editor = prefs.edit();
		editor.putBoolean("pwd_face_hide_btn", isHide);
		editor.commit();	
	}	
	
	public boolean isPwdFaceHideMsg() {
		return prefs.getBoolean("pwd_face_hide_msg", false);
	}	
	
	public void setPwdFaceHideMsg(boolean isHide) {
		Editor editor = prefs.edit();
		editor.putBoolean("pwd_face_hide_msg", isHide);
		editor.commit();	
	}		
	
	
	public boolean isStopAlarm() {
		return prefs.getBoolean("isStopAlarm", false);
	}	
	
	public void setStopAlarm(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("isStopAlarm", value);
		editor.commit();	
	}	
	
	public boolean isScreenFilterForceToSome() {
		return prefs.getBoolean("screenFilterForceToSome", false);
	}	
	
	public void setScreenFilterForceToSome(boolean isForce) {
		Editor editor = prefs.edit();
		editor.putBoolean("screenFilterForceToSome", isForce);
		editor.commit();	
	}	
	
	public boolean isScreenFilterForceToAll() {
		return prefs.getBoolean("screenFilterForceToAll", false);
	}	
	
	public void setScreenFilterForceToAll(boolean isForce) {
		Editor editor = prefs.edit();
		editor.putBoolean("screenFilterForceToAll", isForce);
		editor.commit();	
	}	
	
	// current password type
	public String getPasswordType() {
		// A stored type wins; when none was stored it follows use_pattern, "2" when the pattern
		// flag is on and "1" otherwise. The derived value is not written back, so it keeps
		// following use_pattern until setPwdType runs.
		String pwdType = prefs.getString("pwd_type", "");
		if ("".equals(pwdType)) {
			if (isUsePattern() == true) {
				pwdType = "2";
			} else {
				pwdType = "1";
			}
		}
		
		return pwdType;
	}
	
	// current password type
	public void setPwdType(String pwdType) {
		Editor editor = prefs.edit();
		editor.putString("pwd_type", pwdType);
		editor.commit();	
	}		
	
	public String getAnswer(Context context) {
		return prefs.getString("answer", "");
	}	
	
	public void setAnswer(String answer) {
		Editor editor = prefs.edit();
		editor.putString("answer", answer);
		editor.commit();	
	}	
	
	public String getQuestion(Context context) {
		// The default comes from string resources, so it follows the current language until
		// setQuestion stores a question.
		return prefs.getString("question", context.getResources().getString(R.string.pref_password_find_hint_dialog_summary));
	}	
	
	public void setQuestion(String quesion) {
		Editor editor = prefs.edit();
		editor.putString("question", quesion);
		editor.commit();	
	}		
	
	public void resetPassword(Context context) {
		Editor editor = prefs.edit();
		// The PIN goes back to "7777" and is committed before the gesture file is removed from
		// app-private storage.
		editor.putString("pwd", "7777");
		editor.commit();	
		
		// Context.deleteFile returns false rather than throwing when the file is absent, and the
		// result is not checked.
		context.deleteFile("perfect_applock_gesture.key");		
	}
	
	public boolean isAutoLogin() {
		return prefs.getBoolean("auto_login", true);
	}	
	
	public void setAutoLogin(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("auto_login", value);
		editor.commit();	
	}	
	
	public boolean isDelayLock() {
		return prefs.getBoolean("delay_lock", false);
	}
	
	public boolean isAlwaysLock() {
		return prefs.getBoolean("always_lock", false);
	}
	
	// delay time in minutes. e.g. 5
	public boolean isDelayLockExpired(long timeNow) {
		boolean expired = false;
		// delay_locktime is a string (see setDefaults); a non-numeric value throws
		// NumberFormatException here, since nothing catches it.
		int delayTime = Integer.parseInt(prefs.getString("delay_locktime", "5"));
		// Minutes become milliseconds in long arithmetic, e.g. 5 gives 300000; with the last
		// unlock at 1,000,000 the lock counts as expired from 1,300,001 on, because the test is
		// strictly greater. With no unlock recorded the start is 0, so any real clock reads as
		// expired.
		if (timeNow - prefs.getLong("last_unlock_time", 0) > delayTime * 60L * 1000L) {
			expired = true;
		}
		
		return expired;
	}
	
	public void setLastUnlockTime(long lastUnlocTime) {
		Editor editor = prefs.edit();
		editor.putLong("last_unlock_time", lastUnlocTime);
		editor.commit();	
	}		
	
	public boolean isAutoStart() {
		return prefs.getBoolean("auto_start", true);
	}	
	
	public boolean isLockIncoming() {
		return prefs.getBoolean("lock_incomming", false);
	}
	
	public boolean isHideNotiIcon() {
		return prefs.getBoolean("hide_noti_icon", false);
	}	
	
	public void setHideNotiIcon(boolean willBeHide) {
		Editor editor = prefs.edit();
		editor.putBoolean("hide_noti_icon", willBeHide);
		editor.commit();	
	}	
	
	public boolean isLockUsb() {
		return prefs.getBoolean("lock_usb", false);
	}	
	
	public boolean isLockInstall() {
		return prefs.getBoolean("lock_install", false);
	}	
	
	public boolean isLockUninstall() {
		return prefs.getBoolean("lock_uninstall", false);
	}	
	
	public boolean isLockControlPanel() {
		return prefs.getBoolean("lock_control_panel", false);
	}		
	
	public boolean isEnableScreenManager() {
		return prefs.getBoolean("enable_screen_manager", true);
	}	
	
	public void setEnableScreenManager(boolean enable) {
		Editor editor = prefs.edit();
		editor.putBoolean("enable_screen_manager", enable);
		editor.commit();	
	}		
	
	public boolean isLockWifi() {
		return prefs.getBoolean("lock_wifi", false);
	}	
	
	public boolean isLockBluetooth() {
		return prefs.getBoolean("lock_bluetooth", false);
	}
	
	public boolean isLockMobileData() {
		return prefs.getBoolean("lock_mobile_data", false);
	}
	
	public boolean isLockSyncData() {
		return prefs.getBoolean("lock_sync_data", false);
	}
	
	public boolean isShowIncomingNumber() {
		return prefs.getBoolean("show_incomming_number", false);
	}	
	
	public boolean isKeepScreenOn() {
		return prefs.getBoolean("keep_screen_on", false);
	}

	public void setKeepScreenOn(boolean keepOn) {
		Editor editor = prefs.edit();
		editor.putBoolean("keep_screen_on", keepOn);
		editor.commit();	
	}
	
	public boolean isBlockScreenRotation() {
		return prefs.getBoolean("block_screen_rotation", false);
	}	
	
	public void setBlockScreenRotation(boolean toBlock) {
		Editor editor = prefs.edit();
		editor.putBoolean("block_screen_rotation", toBlock);
		editor.commit();	
	}	
	
	public boolean isUsePattern() {
		return prefs.getBoolean("use_pattern", false);
	}
	
	// use draw path
	public boolean isUseDrawPath() {
		return prefs.getBoolean("use_draw_path", true);
	}	
	
	public boolean isUseGesturePath() {
		return prefs.getBoolean("use_gesture_path", true);
	}	
	
	public boolean isUseVibra() {
		return prefs.getBoolean("use_vibra", false);
	}
	
	public String getLockIcon() {
		return prefs.getString("lockicon", "");
	}	
	
	public void setLockIcon(String iconId) {
		Editor editor = prefs.edit();
		editor.putString("lockicon", iconId);
		editor.commit();	
	}	
	
	//////////////////////////////////////////////////////////////////////
	// notification
	//////////////////////////////////////////////////////////////////////
	public String getNotiIcon() {
		return prefs.getString("noti_icon", "1");
	}	
	
	public int getGrayLockNotiIcon() {
		// noti_icon is a 1-based string index, e.g. "3" picks element 2; parseInt sits outside the
		// try, so a non-numeric value throws, while an index outside the array leaves 0.
		int index = Integer.parseInt(prefs.getString("noti_icon", "1"));
		int iconRes = 0;
		try {
			iconRes = AppConstants.grayLockIconIds[index - 1];
		} catch (Exception e) {
			// out of bound
		}  
		
		return iconRes;
	}	
	
	public int getLockNotiIcon() {
		int index = Integer.parseInt(prefs.getString("noti_icon", "1"));
		int iconRes = 0;
		try {
			iconRes = AppConstants.lockIconIds[0];
		} catch (Exception e) {
			// out of bound
		  e.printStackTrace();
		}  
		
		return iconRes;
	}	
	
	public int getUnlockNotiIcon() {
		int index = Integer.parseInt(prefs.getString("noti_icon", "1"));
		int iconRes = 0;
		try {
			iconRes = AppConstants.unlockIconIds[0];
		} catch (Exception e) {
			
		}  
		
		return iconRes;
	}	
	
	public void setNotiIcon(String index) {
		Editor editor = prefs.edit();
		editor.putString("noti_icon", index);
		editor.commit();	
	}		
	
	public boolean isNotiIcon2NotTwo() {
		String index = prefs.getString("noti_icon2", "");
		// True when noti_icon2 is unset or "1"; only a stored "2" makes it false.
		return !"2".equals(index);
	}
	
	public void setNotiIcon2One() {
		Editor editor = prefs.edit();
		editor.putString("noti_icon2", "1");
		editor.commit();	
	}	
	
	public void setNotiIcon2Two() {
		Editor editor = prefs.edit();
		editor.putString("noti_icon2", "2");
		editor.commit();	
	}	
	
	public void setVersion(String version) {
		Editor editor = prefs.edit();
		editor.putString("version", version);
		editor.commit();	
	}	
	
	public int getVersionCode() {
		// -1 marks never stored, and isUpdateRequired relies on that value to skip its check.
		return prefs.getInt("versionCode", -1);
	}		
	
	public void setVersionCode(int versionCode) {
		Editor editor = prefs.edit();
		editor.putInt("versionCode", versionCode);
		editor.commit();	
	}		
	
	public int getFakePopupCallCount () {
		// The throttle counter that shouldShowFakePopup advances and resets.
		return prefs.getInt("tmp_tobedelete47", 0);
	}		

	public void resetFakePopupCallCount() {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete47", 0);
		editor.commit();	
	}	
	public void incrementFakePopupCallCount() {
		Editor editor = prefs.edit();
		// The current value is read from prefs, not from the editor, so the pending put below does
		// not affect it; from unset the first call stores 1.
		int value = getFakePopupCallCount();
		value++;
		
		editor.putInt("tmp_tobedelete47", value);
		editor.commit();	
	}		
	
	public void setNewUpdateVersionCode() {
		Editor editor = prefs.edit();
		// Copies the slot-44 code of the config as it is now; isNewUpdateVersionCurrent later
		// compares this copy with whatever the config holds then.
		editor.putString("new_update_v_code", getNewUpdateVersionCode());
		editor.commit();	
	}	
	
	public boolean isNewUpdateVersionCurrent() {
		boolean current = false;
		// Before the first setNewUpdateVersionCode the stored value is "0", so the answer is false
		// unless the config's slot-44 code is itself "0"; with the config missing the code is ""
		// and also differs.
		String value = prefs.getString("new_update_v_code", "0");
		if (value.equals(getNewUpdateVersionCode())) {
			current = true;
		}
		
		return current;
	}	
	
	public String getAndroidVersion() {
		return prefs.getString("android_version", "");
	}	
	
	public void setAndroidVersion(String androidVersion) {
		Editor editor = prefs.edit();
		editor.putString("android_version", androidVersion);
		editor.commit();	
	}	
	
	public String getTimeBaseSchedule () {
		return prefs.getString("tmp_tobedelete40", "");
	}		

	public void setTimeBaseSchedule(String value) {
		Editor editor = prefs.edit();
		editor.putString("tmp_tobedelete40", value);
		editor.commit();	
	}	
	
	public int getTempInt46 () {
		return prefs.getInt("tmp_tobedelete46", -1);
	}		

	public void setTempInt46(int value) {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete46", value);
		editor.commit();	
	}		
	
	public String getWifiBaseUnlockSsids () {
		return prefs.getString("tmp_tobedelete39", "");
	}		

	public void setWifiBaseUnlockSsids(String value) {
		Editor editor = prefs.edit();
		editor.putString("tmp_tobedelete39", value);
		editor.commit();	
	}		
	
	
	public String getWifiBaseLockSsids() {
		return prefs.getString("tmp_tobedelete38", "");
	}	
	
	public void setWifiBaseLockSsids(String value) {
		Editor editor = prefs.edit();
		editor.putString("tmp_tobedelete38", value);
		editor.commit();	
	}		
	
	public boolean isWifiBaseUnlock() {
		return prefs.getBoolean("tmp_tobedelete37", false);
	}	
	
	public void setWifiBaseUnlock(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete37", value);
		editor.commit();	
	}		
	
	public boolean isWifiBaseLock() {
		return prefs.getBoolean("tmp_tobedelete36", false);
	}	
	
	public void setWifiBaseLock(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete36", value);
		editor.commit();	
	}		
	
	public boolean isTempFlag26() {
		return prefs.getBoolean("tmp_tobedelete26", false);
	}	
	
	public void setTempFlag26(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete26", value);
		editor.commit();	
	}		
	
	public boolean isTempFlag25() {
		return prefs.getBoolean("tmp_tobedelete25", false);
	}	
	
	public void setTempFlag25(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete25", value);
		editor.commit();	
	}		
	
	public boolean isTempFlag44() {
		return prefs.getBoolean("tmp_tobedelete44", false);
	}	
	
	public void setTempFlag44(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete44", value);
		editor.commit();	
	}	
	
	public boolean isTimeBaseEnabled() {
		return prefs.getBoolean("tmp_tobedelete41", false);
	}	
	
	public void setTimeBaseEnabled(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete41", value);
		editor.commit();	
	}		
	
	public boolean isTempFlag31() {
		return prefs.getBoolean("tmp_tobedelete31", false);
	}	
	
	public void setTempFlag31(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete31", value);
		editor.commit();	
	}	
	
	public boolean isTempFlag30() {
		return prefs.getBoolean("tmp_tobedelete30", false);
	}	
	
	public void setTempFlag30(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete30", value);
		editor.commit();	
	}	
	
	public boolean isTempFlag29() {
		// Unlike the neighbouring flags this one reads true until a value is set.
		return prefs.getBoolean("tmp_tobedelete29", true);
	}	
	
	public void setTempFlag29(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete29", value);
		editor.commit();	
	}	
	
	public boolean isTempFlag33() {
		return prefs.getBoolean("tmp_tobedelete33", false);
	}	
	
	public void setTempFlag33(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete33", value);
		editor.commit();	
	}	
	
	public boolean isTempFlag43() {
		return prefs.getBoolean("tmp_tobedelete43", false);
	}	
	
	public void setTempFlag43(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete43", value);
		editor.commit();	
	}		
	
	public boolean isTempFlag45() {
		return prefs.getBoolean("tmp_tobedelete45", false);
	}	
	
	public void setTempFlag45(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete45", value);
		editor.commit();	
	}	
	
	public void setTempFlag11(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("tmp_tobedelete11", value);
		editor.commit();	
	}	
	
	public boolean isUseScreenOff () {
		return prefs.getBoolean("use_screen_off", true);
	}
	
	// random keypad preference
	public boolean isUseRandomKeypad () {
		return prefs.getBoolean("use_random_keypad", false);
	}	
	
	public boolean isUseKeypadHaptic() {
		return prefs.getBoolean("use_keypad_haptic", true);
	}	
	
	public String getKeypadPosition() {
		return prefs.getString("keypad_position", "Middle");
	}	
	
	public void setKeypadPosition(String keypadPosition) {
		Editor editor = prefs.edit();
		editor.putString("keypad_position", keypadPosition);
		editor.commit();	
	}	
	
	
	
	
	//////////////////////////////////////////////////////////////////////
	// keypad type preference
	//////////////////////////////////////////////////////////////////////
	// 0: default
	public int getKeypadType(Context context) {
		return prefs.getInt("keypad_type", 0);
	}	
	
	public void setKeypadType(int keypadType) {
		Editor editor = prefs.edit();
		editor.putInt("keypad_type", keypadType);
		editor.commit();	
	}	
	
	//////////////////////////////////////////////////////////////////////
	// popup related
	//////////////////////////////////////////////////////////////////////
	// default on (true)
	public boolean isUsePkgAddPopup () {
		return prefs.getBoolean("use_pkg_add_popup", true);
	}	
	
	public void setUsePkgAddPopup(boolean isUsePkgAddPopup) {
		Editor editor = prefs.edit();
		editor.putBoolean("use_pkg_add_popup", isUsePkgAddPopup);
		editor.commit();	
	}	
	
	public boolean isLockHomeScreenEnabled () {
    return prefs.getBoolean("lock_home_screen", false);
	}	
	
	public void setLockHomeScreen(boolean lockHomeScreen) {
    Editor editor = prefs.edit();
    editor.putBoolean("lock_home_screen", lockHomeScreen);
    editor.commit();  
  } 
	
	//////////////////////////////////////////////////////////////////////
	// tmp_tobedelete12 timestamp
	//////////////////////////////////////////////////////////////////////
	public void setTempLong12(long value) {
		Editor editor = prefs.edit();
		// Any value may be stored; storing 0 makes isTempLong12Expired report expired, the same as
		// never stamped.
		editor.putLong("tmp_tobedelete12", value);
		editor.commit();	
	}	
	
	public void setTempLongNow12() {
		Editor editor = prefs.edit();
		// isTempLong12Expired counts its window from this stamp.
		editor.putLong("tmp_tobedelete12", System.currentTimeMillis());
		editor.commit();	
	}	
	
	// true when flag 31 is off, no timestamp is stored, premium, or 10 days have passed
	public boolean isTempLong12Expired() {
		// The checks run in order: config flag 31 off, no stamp, premium, then age. isConfigFlag31
		// returns true when the config is missing, so an empty config moves on to the timestamp
		// test.
		if (!isConfigFlag31()) {
			return true;
		}
		long tmpTime = prefs.getLong("tmp_tobedelete12", 0);
		if (tmpTime == 0) {
			return true;
		}
		if (AppConstants.isPremium == true) return true;
		// A stamp of 1,000 expires once the clock passes 864,001,000; the test is strictly less,
		// so that exact instant still counts as not expired.
		return tmpTime + 864000000L < System.currentTimeMillis();
	}	
	
	//////////////////////////////////////////////////////////////////////
	//lock home screen upon boot
	//////////////////////////////////////////////////////////////////////
  public boolean isLockHomeScreenWhenBoot() {
    return prefs.getBoolean("lock_home_screen_when_boot", false);
  }
	
	//////////////////////////////////////////////////////////////////////
	// screen filter
	//////////////////////////////////////////////////////////////////////
	public void setLastUnlockPkgForScreenFilter(String pkgName) {
		Editor editor = prefs.edit();
		editor.putString("lastUnlockPkgForScreenFilter", pkgName);
		editor.commit();	
	}
	
	public boolean isLastUnlockPkgForScreenFilter(String pkg) {
		// Prefix match: a stored "com.a.b" matches a query of "com.a", and an empty query matches
		// even when nothing was stored.
		return prefs.getString("lastUnlockPkgForScreenFilter", "").startsWith(pkg);
	}	
	
	public int getScreenFilterLevel() {
		return prefs.getInt("screenFilterLevel", 40);
	}	
	
	public void setScreenFilterLevel(int level) {
		Editor editor = prefs.edit();
		editor.putInt("screenFilterLevel", level);
		editor.commit();		
	}	

	// store, browser, gallery and camera capture actions
	public boolean isExcludedApp(String name, String action) {
		boolean isExcludedApp = false;
		// Names are matched by prefix and actions by substring, so an action that merely contains
		// a capture constant, such as the secure image-capture action, also counts as excluded.
		if (name.startsWith("com.android.vending")
				|| name.startsWith("com.android.browser")
				|| name.startsWith("com.android.chrome")
				|| name.startsWith("com.google.android.gallery3d")
				|| action.indexOf(MediaStore.ACTION_IMAGE_CAPTURE) != -1
				|| action.indexOf(MediaStore.ACTION_VIDEO_CAPTURE) != -1
				) {
			isExcludedApp = true;
		}
		
		return isExcludedApp;
	}	
	
	public void setLastUnlockPkg(String pkgName) {
		Editor editor = prefs.edit();
		editor.putString("lastUnlockPkg", pkgName);
		editor.commit();	
	}	
	
	public boolean isLastUnlockPkg(String pkg) {
		// Same prefix rule as isLastUnlockPkgForScreenFilter, on its own key.
		return prefs.getString("lastUnlockPkg", "").startsWith(pkg);
	}	
	
	public String getTextPwd() {
		return prefs.getString("text_pwd", "");
	}	
	
	public void setTextPwd(String pwd) {
		Editor editor = prefs.edit();
		editor.putString("text_pwd", pwd);
		editor.commit();		
	}	
	
	public int getWallpaperChoice() {
		// Stored as a string and parsed on each call; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(prefs.getString("choose_wallpaper", "1"));
	}
	
	public void setChooseWallpaper(String wallId) {
		Editor editor = prefs.edit();
		editor.putString("choose_wallpaper", wallId);
		editor.commit();	
	}	
	
	public long getTempLong2 () {
		return prefs.getLong("tmp_tobedelete2", 0);
	}		
	
	public boolean isTempLong2Expired() {
		boolean expired = false;
		// Seven days is 604,800,000 ms, which still fits in an int before being added to the long
		// stamp. A stamp of 0 is expired at once, and <= makes the exact boundary count as
		// expired.
		if (getTempLong2() + 1000 * 60 * 60 * 24 * 7 <= System.currentTimeMillis()) {
			expired = true;
		}
		
		return expired;
	}		

	public void setTempLong2Now() {
		Editor editor = prefs.edit();
		editor.putLong("tmp_tobedelete2", System.currentTimeMillis());
		editor.commit();	
	}	
	
	public boolean isTrialExpired() {
		// Counts from tmp_tobedelete48; with no stamp that is 0, so the trial reads expired until
		// setTempLong48Now runs. Ten days is 864,000,000 ms, still within int range.
		boolean expired = false;
		// 10 days
		if (prefs.getLong("tmp_tobedelete48", 0) + 1000 * 60 * 60 * 24 * 10 <= System.currentTimeMillis()) {
			expired = true;
		}
		
		return expired;
	}		

	public void setTempLong48Now() {
		Editor editor = prefs.edit();
		// Calling this again restarts the ten-day window from the current time.
		editor.putLong("tmp_tobedelete48", System.currentTimeMillis());
		editor.commit();	
	}		

	public void setTempLong17Now() {
		Editor editor = prefs.edit();
		editor.putLong("tmp_tobedelete17", System.currentTimeMillis());
		editor.commit();	
	}	
	
	public boolean isTempDeadline17Passed(Context context) {
		long tmpTime = prefs.getLong("tmp_tobedelete17", 0);
		// One day is 86,400,000 ms; premium overrides the clock result after it is computed.
		boolean expired= (tmpTime + 1000 * 60 * 60 * 24 * 1 <= System.currentTimeMillis());
		if (AppConstants.isPremium == true) expired = true;
		return expired;
	}	
	
	public boolean isUseEnLocale () {
		return prefs.getBoolean("use_en_locale", false);
	}	
	
	public int getLicensePassCount(){
		return prefs.getInt("licensePassCnt", 0);		
	}	
	
	public void setLicensePassCount(int num) {
		Editor editor = prefs.edit();
		editor.putInt("licensePassCnt", num);
		editor.commit();		
	}		
	
	public int getAdDelayMinutes () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			// Slot 24, the wait in minutes isAdDelayPassed uses for non-Korean carriers; 20 when
			// missing or non-numeric.
			value = Integer.parseInt(configs[24]);
		} catch (Exception e) {
			
		}
		return value;	
	}
	
	public int getConfigInt25 () {
		int value = 40;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[25]);
		} catch (Exception e) {
			
		}
		return value;	
	}
	
	public int getConfigInt26 () {
		int value = 40;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[26]);
		} catch (Exception e) {
			
		}
		return value;	
	}	
	
	public int getKoreanAdDelayMinutes () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			// Slot 23, the wait isAdDelayPassed uses for Korean carriers, with the same default of
			// 20.
			value = Integer.parseInt(configs[23]);
		} catch (Exception e) {
			
		}
		return value;	
	}	
	
	// "Y": enabled, missing: enabled
	public boolean isConfigFlag31 () {
		boolean value = false;
		try {
			String[] configs = getConfigString().split(",");
			// A present slot gives true only for "Y", so an empty slot gives false; only a missing
			// slot or config reaches the catch and gives true.
			value = "Y".equals(configs[31]);
		} catch (Exception e) {
			value = true;
		}
		
		return value;	
	}	
	
	public boolean isConfigFlag48 () {
		boolean value = false;
		try {
			String[] configs = getConfigString().split(",");
			value = "Y".equals(configs[48]);
		} catch (Exception e) {
		}
		
		return value;	
	}	
	
	public boolean isConfigFlag44Third () {
		boolean value = false;
		try {
			String[] configs = getConfigString().split(",");
			// The third colon part of slot 44, e.g. "Y" in "130:abc:Y"; a slot with fewer than
			// three parts gives false.
			value = "Y".equals(configs[44].split(":")[2]);
		} catch (Exception e) {
		}
		
		return value;	
	}		
	
	public boolean isConfigFlag58 () {
		boolean value = false;
		try {
			String[] configs = getConfigString().split(",");
			value = "Y".equals(configs[58]);
		} catch (Exception e) {
		}
		
		return value;	
	}
	
	public String getAdType () {
		// The default is in the weighted form chooseAdType understands: types 24 and 26 with
		// weights 5 and 5.
		return prefs.getString("ad_type", "24:26=5:5");
	}	
	
	public void setAdType (String adType) {
		Editor editor = prefs.edit();
		editor.putString("ad_type", adType);
		editor.commit();	
	}	
	
	public void setAdTypeEng (String adType) {
		Editor editor = prefs.edit();
		editor.putString("ad_type_eng", adType);
		editor.commit();	
	}	
	
	public String getAdTypeEng () {
		return prefs.getString("ad_type_eng", "24:26=5:5");
	}	
	
	public String getPasswordHintMessage(Context context) {
		// Both hint getters read pwd_face_msg and differ only in the resource fallback, so a
		// message stored by setPwdFaceMsg replaces both.
		return prefs.getString("pwd_face_msg", context.getResources().getString(R.string.msg_password_hint));
	}	
	
	public String getPatternPasswordHint(Context context) {
		return prefs.getString("pwd_face_msg", context.getResources().getString(R.string.msg_pattern_password_hint));
	}		
	
	public boolean isAdDelayPassed(Context context) {
		long tmpTime = prefs.getLong("tmp_tobedelete5", 0);
		boolean delayExpired=  false;
		// The carrier decides which slot gives the wait; with the default 20 minutes the wait is
		// 1,200,000 ms after the stamp setTempLong5Now writes, and no stamp means 0, so the delay
		// has already passed.
		if (AppUtils.isKoreanCarrier(context)) {
			delayExpired = (tmpTime + 1000 * 60 * getKoreanAdDelayMinutes() <= System.currentTimeMillis());
			
		} else {
			delayExpired = (tmpTime + 1000 * 60 * getAdDelayMinutes() <= System.currentTimeMillis());
		}
		
		// Premium forces true after the time test, so the stamp is ignored for premium users.
		if (AppConstants.isPremium == true) delayExpired = true;
		return delayExpired;
	}		
	
	public String chooseAdType(Context context) {
		String returnType = "";
		String defaultType = "";
		String rawTypes = "";
		// The carrier picks which stored key is read and which fallback, "1" or "6", is used at
		// each later step.
		boolean isKorean = AppUtils.isKoreanCarrier(context);
		boolean randomize = false;
		
		// choose from general configuration
		defaultType = "24:26=5:5";
		if (isKorean) {
			rawTypes = prefs.getString("ad_type", defaultType);
		} else {
			rawTypes = prefs.getString("ad_type_eng", defaultType);
		}
		
		// check if raw types valid or not.  must only number
		try {
			// With ':' and '=' removed the text must parse as a number, e.g. "24:26=5:5" becomes
			// "242655"; anything else is replaced by the default mix.
			Float.parseFloat(rawTypes.replaceAll("\\:", "").replaceAll("=", ""));
		} catch (Exception e) {
			rawTypes = defaultType;
		}		
		
		// check and verify if it's a probability format 
		if (rawTypes == null || rawTypes.indexOf("=") == -1) {
			randomize = false;
		} else {
			randomize = true;
		}
		
		try {
			if (randomize) {
				Random random = new Random();
				// e.g. 24:26=5:5
				// e.g. 24:26:9=3:3:4
				String[] types = rawTypes.split("=")[0].split(":");
				String[] percents = rawTypes.split("=")[1].split(":");
				
				// the real check
				int percent;
				int weightBound = 0;
				int interval = 10;
				
				// nextInt(10) gives 0 to 9, so the weights are read as parts out of 10.
				percent = random.nextInt(interval);
				for (int i = 0; i < percents.length; i++) {
					// Weights accumulate into bounds: for "24:26:9=3:3:4" the bounds are 3, 6 and
					// 10, so draws 0-2 give "24", 3-5 give "26" and 6-9 give "9". If the weights
					// add up to less than 10, a high draw matches nothing and returnType stays "".
					weightBound += Integer.parseInt(percents[i]);
					if (percent < weightBound) {
						returnType = types[i];
						break;
					}
				}
				
			} else {
				// fall back... use stored setting
				if (isKorean) {
					// The stored value is returned as is here; the check below still replaces a
					// non-numeric one.
					returnType = prefs.getString("ad_type", "1");
				} else {
					returnType = prefs.getString("ad_type_eng", "6");
				}
			}
		} catch (Exception e) {
			// A non-numeric weight, or more weights than types, ends here with the carrier
			// fallback.
			e.printStackTrace();
			if (isKorean) {
				returnType = "1";
			} else {
				returnType = "6";
			}
		}
		
		if (isKorean) {
			try {
				// The Korean result must parse as an int once ':' and '=' are stripped; "" fails
				// parseInt, so an unmatched draw also becomes "1".
				Integer.parseInt(returnType.replaceAll("=", "").replaceAll(":", ""));
			} catch (Exception e) {
				returnType = "1";
			}
			
			if (returnType == null || "".equals(returnType)) {
				returnType = "1";
			}
			
		} else {
			// The non-Korean result is kept only if it parses as an int, otherwise "6"; a number
			// too large for an int also falls back.
			String checkedType = "6";
			try {
				Integer.parseInt(returnType.replaceAll("=", "").replaceAll(":", ""));
				checkedType = returnType;
			} catch (Exception e) {
				
			}			
			
			if ("".equals(checkedType)) {
				checkedType = "6";
			}
			returnType = checkedType;
		}
		
		return returnType;
	}	
	
	public boolean isDelayPassed6(Context context) {
		long tmpTime = prefs.getLong("tmp_tobedelete6", 0);
		boolean delayExpired = false;
		if (AppUtils.isKoreanCarrier(context)) {
			// Same scheme as isAdDelayPassed with slots 25 and 26 and the stamp setTempLong6Now
			// writes; the default 40 minutes is 2,400,000 ms.
			delayExpired = (tmpTime + 1000 * 60 * getConfigInt25() <= System.currentTimeMillis());
			
		} else {
			delayExpired = (tmpTime + 1000 * 60 * getConfigInt26() <= System.currentTimeMillis());
		}
		
		if (AppConstants.isPremium == true) delayExpired = true;
		return delayExpired;
	}			
	
	public int getConfigInt17 () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[17]);
		} catch (Exception e) {
			
		}
		
		return value;
	}	
	
	public int getConfigInt3 () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[3]);
		} catch (Exception e) {
			
		}
		
		return value;
	}	
	
	public int getConfigInt32 () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[32]);
		} catch (Exception e) {
			
		}
		
		return value;
	}	
	
	public int getConfigInt7 () {
		int value = 40;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[7]);
		} catch (Exception e) {
			
		}
		
		return value;
	}	
	
	public int getConfigInt15 () {
		int value = 20;
		try {
			String[] configs = getConfigString().split(",");
			value = Integer.parseInt(configs[15]);
		} catch (Exception e) {
			
		}
		
		return value;
	}	
	
	public String getTempString16() {
		return prefs.getString("tmp_tobedelete16", "");
	}	
	
	public void setTempString16(String value) {
		Editor editor = prefs.edit();
		editor.putString("tmp_tobedelete16", value);
		editor.commit();	
	}		
	
	public int getThemeIndex() {
		// The stored string, "1" when unset, is handed to ThemeUtils.toThemeIndex for conversion.
		return ThemeUtils.toThemeIndex(prefs.getString("my_theme", "1"));
	}
	
	public void setTempLong6Now() {
		Editor editor = prefs.edit();
		editor.putLong("tmp_tobedelete6", System.currentTimeMillis());
		editor.commit();	
	}	
	
	public String getRecoveryEmail() {
		return prefs.getString("tmp_tobedelete23", "");
	}	
	
	public void setRecoveryEmail(String value) {
		Editor editor = prefs.edit();
		editor.putString("tmp_tobedelete23", value);
		editor.commit();	
	}
	
	public void setTempLong5Now() {
		Editor editor = prefs.edit();
		editor.putLong("tmp_tobedelete5", System.currentTimeMillis());
		editor.commit();	
	}	
	
	// stores a timestamp 5 days from now
	public void setTempDeadlineInFiveDays() {
		long deadline = System.currentTimeMillis() + 432000000L;
		Editor editor = prefs.edit();
		editor.putLong("tmp_tobedelete", deadline);
		editor.commit();	
	}	
	
	public boolean isWrongPasswordCountAtLeast3() {
		// Both thresholds read the same counter, so at 5 wrong entries both are true, and
		// resetWrongPasswordCount turns both back to false.
		return prefs.getInt("tmp_tobedelete24", 0) >= 3;
	}
	
	public boolean isWrongPasswordCountAtLeast5() {
		return prefs.getInt("tmp_tobedelete24", 0) >= 5;
	}
	
	public void incrementWrongPasswordCount() {
		int cnt = prefs.getInt("tmp_tobedelete24", 0);
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete24", ++cnt);
		editor.commit();
	}

	public void resetWrongPasswordCount() {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete24", 0);
		editor.commit();
	}	
	
	public boolean isScreenFilterLimitReached() {
		// -1 (never stored) and a limit of 0 both mean not reached; e.g. a stored 4 against a
		// limit of 4 is reached.
		return (getTempInt46() != -1
				&& getScreenFilterLimit() != 0		
				&& (getTempInt46() >= getScreenFilterLimit()));
	}

	public int getTempInt13 () {
		return prefs.getInt("tmp_tobedelete13", 0);
	}
	
	public void incrementTempCounter13() {
		int cnt = getTempInt13();
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete13", ++cnt);
		editor.commit();
	}

	public void resetTempInt13() {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete13", 0);
		editor.commit();
	}	
	
	public int getTempInt35 () {
		return prefs.getInt("tmp_tobedelete35", 3);
	}

	public void setTempInt35(int value) {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete35", value);
		editor.commit();	
	}		
	
	public int getTempInt34 () {
		return prefs.getInt("tmp_tobedelete34", 50);
	}

	public void setTempInt34(int value) {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete34", value);
		editor.commit();	
	}	
	
	public int getTempInt27() {
		return prefs.getInt("tmp_tobedelete27", 160);
	}

	public void setTempInt27(int value) {
		Editor editor = prefs.edit();
		editor.putInt("tmp_tobedelete27", value);
		editor.commit();	
	}	
	
	// pending package
	public String getPendingPackage(Context context) {
		return prefs.getString("tmp_tobedelete32", "");
	}	
	
	public void setPendingPackage(Context context, String pkgName) {
		// The app's own package and the "android" package are skipped, so the previous pending
		// value stays; a null name throws NullPointerException.
		if (!pkgName.equals(context.getPackageName())
				&& !"android".equals(pkgName)) {
			Editor editor = prefs.edit();
			editor.putString("tmp_tobedelete32", pkgName);
			editor.commit();
		}
	}	

	// gesture accuracy: the lowest recognition score (1 to 10) that unlocks the gesture lock
	public int getGestureAccuracy() {
		return prefs.getInt("gesture_accuracy", 3);
	}

	public void setGestureAccuracy(int accuracy) {
		Editor editor = prefs.edit();
		editor.putInt("gesture_accuracy", accuracy);
		editor.commit();
	}

	
	//////////////////////////////////////////////////////////////////////
	// first start
	//////////////////////////////////////////////////////////////////////
	public void saveInitialValue(String value) {
		Editor editor = prefs.edit();
		editor.putString("initial_value", value);
		editor.commit();
	}
	
	// clears the unlock record and the stop flag left from an earlier install
	public void resetState() {
		Editor editor = prefs.edit();
		// A zero unlock time makes isDelayLockExpired report expired, so the next locked app asks
		// for the password again.
		editor.putLong("last_unlock_time", 0);
		editor.putString("lastUnlockPkg", "");
		editor.putString("lastUnlockPkgForScreenFilter", "");
		editor.putBoolean("runFromPassword", false);
		editor.putBoolean("isStopAlarm", false);
		editor.commit();
	}
	
	// the launch counter that getMainRunCount reads
	public void setStartCount(int count) {
		Editor editor = prefs.edit();
		// Overwrites the counter outright; incrementMainRunCount continues from this value.
		editor.putInt("mainRunCnt", count);
		editor.commit();
	}
	
	// start of the trial that isTrialExpired reads; 0 until setTempLong48Now has run
	public long getFirstRunTime() {
		return prefs.getLong("tmp_tobedelete48", 0);
	}
	
	public boolean isSettingsVisited() {
		return prefs.getBoolean("settingsVisited", false);
	}
	
	public void setSettingsVisited(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("settingsVisited", value);
		editor.commit();
	}
	
	//////////////////////////////////////////////////////////////////////
	// screen filter strength (percent, 20 to 100)
	//////////////////////////////////////////////////////////////////////
	public int getScreenFilterStrength() {
		// A separate key from screenFilterLevel with its own default of 50; the setter stores any
		// int, so keeping the 20 to 100 range is up to callers.
		return prefs.getInt("screenFilterStrength", 50);
	}
	
	public void setScreenFilterStrength(int strength) {
		Editor editor = prefs.edit();
		editor.putInt("screenFilterStrength", strength);
		editor.commit();
	}
	
	public boolean isExtraFeaturesHidden() {
		return prefs.getBoolean("hide_extra_features", false);
	}
	
	public boolean isIntruderCaptureEnabled() {
		return prefs.getBoolean("intruder_capture", false);
	}
	
	// "user,password" of the SMTP account that mails the password
	public String getSmtpCredentials() {
		return prefs.getString("smtp_credentials", "");
	}
	
	public boolean isFilterGuideShown() {
		return prefs.getBoolean("filterGuideShown", false);
	}
	
	public void setFilterGuideShown(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("filterGuideShown", value);
		editor.commit();
	}
	
	// the review request is one more rating prompt, so it stops with the poll
	public boolean isReviewRequestEnabled() {
		return !prefs.getBoolean("pollNeverShown", false);
	}
	
	public boolean isServiceDialogDisabled() {
		return prefs.getBoolean("service_dialog_disabled", false);
	}
	
	public void setServiceDialogDisabled() {
		Editor editor = prefs.edit();
		editor.putBoolean("service_dialog_disabled", true);
		editor.commit();
	}
	
	//////////////////////////////////////////////////////////////////////
	// server value, command and id (AppUtils.fetchServerValue / fetchServerCommand)
	//////////////////////////////////////////////////////////////////////
	public String getServerValue() {
		return prefs.getString("server_value", "");
	}
	
	public void setServerValue(String value) {
		Editor editor = prefs.edit();
		editor.putString("server_value", value);
		editor.commit();
	}
	
	public String getServerCommand() {
		return prefs.getString("server_command", "");
	}
	
	public void setServerCommand(String command) {
		Editor editor = prefs.edit();
		editor.putString("server_command", command);
		editor.commit();
	}
	
	// the id the server handed out; until one is set, the server value stands for it
	public String getServerId() {
		// Returns "" only when both the id and the server value are empty.
		String id = prefs.getString("server_id", "");
		if ("".equals(id)) {
			id = getServerValue();
		}
		return id;
	}
	
	public void setServerId(String id) {
		Editor editor = prefs.edit();
		editor.putString("server_id", id);
		editor.commit();
	}
	
	// once a day; a check never made is due
	public boolean isServerValueCheckDue(Context context) {
		// 1000L forces long arithmetic; once stamped, the check is due again 86,400,000 ms later,
		// and <= makes the exact moment due.
		return prefs.getLong("server_value_checked", 0) + 1000L * 60 * 60 * 24 <= System.currentTimeMillis();
	}
	
	public void setServerValueCheckedNow() {
		Editor editor = prefs.edit();
		editor.putLong("server_value_checked", System.currentTimeMillis());
		editor.commit();
	}
	
	public boolean isServerCommandCheckDue(Context context) {
		// The command check keeps its own stamp, so marking the value check done does not postpone
		// this one.
		return prefs.getLong("server_command_checked", 0) + 1000L * 60 * 60 * 24 <= System.currentTimeMillis();
	}
	
	public void setServerCommandCheckedNow() {
		Editor editor = prefs.edit();
		editor.putLong("server_command_checked", System.currentTimeMillis());
		editor.commit();
	}
}
