package com.meltevel.applock.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug logging: to logcat, to named log files under the app's folder on shared storage, and to
 * the system-info file that the settings screen mails to the developer.
 */
public class AppLogger {

	private static final String TAG = "AppLock";

	public static void log(Context context, String message) {
		String tag = context == null ? TAG : context.getClass().getSimpleName();
		Log.d(tag, "" + message);
	}

	/**
	 * Writes one line to AppConstants.externalDir/log/fileName. With append false the file is
	 * replaced; with withTime the line starts with the current time. I/O errors are only logged.
	 */
	public static void log(String fileName, String message, boolean append, boolean withTime) {
		Log.d(TAG, fileName + ": " + message);
		File dir = new File(AppConstants.externalDir + "/log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String line = message;
		if (withTime) {
			line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message;
		}
		writeFile(new File(dir, fileName), line + "\n", append);
	}

	/**
	 * Replaces the system-info file (pl_system_info.log at the top of shared storage) with text.
	 */
	public static void writeLogFile(Context context, String text) {
		File file = new File(Environment.getExternalStorageDirectory(), "pl_system_info.log");
		writeFile(file, text, false);
	}

	private static void writeFile(File file, String text, boolean append) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
			writer.write(text);
		} catch (IOException e) {
			Log.w(TAG, "log write failed: " + file, e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
