package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

/**
 * One of the five built-in lock icons of the face icon dialog: stores its name ("" for the
 * default) and closes the dialog.
 */
class IconOptionClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final Dialog dialog;

    IconOptionClickListener(SettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String icon = "";
        int id = view.getId();
        if (id == R.id.radio02) {
            icon = "panda";
        } else if (id == R.id.radio03) {
            icon = "wille";
        } else if (id == R.id.radio04) {
            icon = "bolt";
        } else if (id == R.id.radio05) {
            icon = "kitty";
        }
        activity.settings.setLockIcon(icon);
        Toast.makeText(activity, activity.getResources().getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
