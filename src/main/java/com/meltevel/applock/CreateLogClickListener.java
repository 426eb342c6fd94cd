/*
 * Builds a plain-text report when its preference is clicked and hands it to an e-mail chooser
 * addressed to the developer address from resources. It first reads the device log through a
 * logcat process, then puts the app's settings and device fields ahead of it. Nothing is stored,
 * and each click gathers fresh data.
 */
package com.meltevel.applock;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import com.meltevel.applock.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Mails the developer the app's settings, the device info and the recent log (info level and
 * above), through the chosen e-mail app.
 */
class CreateLogClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    CreateLogClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StringBuffer log = new StringBuffer();
        try {
            Process process = Runtime.getRuntime().exec("logcat -d *:I");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            // On a read failure the log holds whatever was read so far, and the report is still
            // built and sent.
            e.printStackTrace();
        }

        // The report is settings first, then device fields, then the log, each block split by
        // blank lines.
        StringBuffer sb = new StringBuffer();
        sb.append("#App Lock version :" + AppUtils.getVersionName(activity));
        sb.append("\n#Enable :" + activity.settings.isEnabled());
        sb.append("\n#Auto Start :" + activity.settings.isAutoStart());
        sb.append("\n#DelayLock :" + activity.settings.isDelayLock());
        sb.append("\n#Hide Notification :" + activity.settings.isHideNotiIcon());
        sb.append("\n\n#Device info:");
        sb.append("\n  Brand: " + Build.BRAND);
        sb.append("\n  Device: " + Build.DEVICE);
        sb.append("\n  Model: " + Build.MODEL);
        sb.append("\n  Product: " + Build.PRODUCT);
        sb.append("\n  Version Release: " + Build.VERSION.RELEASE);
        sb.append("\n  Version SDK: " + Build.VERSION.SDK_INT);
        sb.append("\n  Country: " + activity.getResources().getConfiguration().locale.getCountry());
        sb.append("\n\n\n  Log:\n" + log);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { activity.getResources().getString(R.string.developer_email) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Lock log");
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The chooser lets the user pick which mail app receives the prepared subject and text.
        activity.startActivity(Intent.createChooser(emailIntent, "Choose Email application."));
        // Returning false leaves the default click handling to the preference.
        return false;
    }
}
