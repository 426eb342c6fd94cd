package com.meltevel.applock;

import android.widget.RadioButton;

/**
 * The title of the custom option: opens the gallery like the option itself.
 */
class FaceIconTitleClickListener extends FaceIconSelectListener {

    FaceIconTitleClickListener(SettingsActivity activity, String icon, RadioButton radio) {
        super(activity, icon, radio);
    }
}
