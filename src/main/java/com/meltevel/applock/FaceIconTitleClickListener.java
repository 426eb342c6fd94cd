package com.meltevel.applock;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;

/**
 * The title of the custom option: opens the gallery like the option itself.
 * onActivityResult (request code 2) stores the picture as the custom icon and closes the dialog.
 */
class FaceIconTitleClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final String icon;
    final RadioButton radio;

    FaceIconTitleClickListener(SettingsActivity activity, String icon, RadioButton radio) {
        this.activity = activity;
        this.icon = icon;
        this.radio = radio;
    }

    @Override
    public void onClick(View view) {
        radio.setChecked(true);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 2);
    }
}
