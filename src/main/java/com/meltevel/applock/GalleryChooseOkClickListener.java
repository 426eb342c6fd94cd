package com.meltevel.applock;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * OK of the gallery dialog: opens the gallery; onActivityResult (request code 1) stores the
 * picture as the lock screen wallpaper.
 */
class GalleryChooseOkClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    GalleryChooseOkClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1);
    }
}
