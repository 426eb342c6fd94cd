package com.meltevel.applock;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.Toast;

import java.io.File;

/**
 * OK of the reset dialog: the lock screen goes back to the default icon, the phone's wallpaper
 * and visible buttons; the chosen wallpaper, its crops and the custom icon file are deleted.
 */
class FaceInitOkClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    FaceInitOkClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.setLockIcon("");
        activity.settings.setChooseWallpaper("1");
        activity.settings.setPwdFaceHideBtn(false);
        String files = activity.getFilesDir().getParent() + "/files/";
        new File(files + "wallpaper.jpg").delete();
        new File(files + "cust_lockicon.jpg").delete();
        // The screen-sized crops are rebuilt from the phone's wallpaper when next needed.
        new File(files + "w1.jpg").delete();
        new File(files + "w2.jpg").delete();
        BaseActivity.phoneBackground = null;
        BaseActivity.tabletBackground = null;
        PasswordActivity.cachedWallpaper = null;
        Toast.makeText(activity, activity.getResources().getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        // The screen's box and list show the reset values too.
        ((CheckBoxPreference) activity.findPreference("pwd_face_hide_btn")).setChecked(false);
        ((ListPreference) activity.findPreference("choose_wallpaper")).setValue("1");
    }
}
