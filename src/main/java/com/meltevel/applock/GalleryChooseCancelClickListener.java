package com.meltevel.applock;

import android.content.DialogInterface;

/**
 * Cancel of the gallery dialog: the wallpaper choice stays as it was.
 */
class GalleryChooseCancelClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    GalleryChooseCancelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
