package com.meltevel.applock;

import android.content.Intent;
import android.preference.Preference;

import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;

/**
 * Opens the pattern screen: inside a ContentsGroupActivity as the group's child 5, whose back key
 * returns to these settings; elsewhere as a task of its own.
 */
class PatternClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity activity;

    PatternClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ChooseLockPatternExampleActivity.class);
        intent.putExtra("LOCAL_ACTIVITY", 5);
        if (activity.getParent() instanceof ContentsGroupActivity) {
            ((ContentsGroupActivity) activity.getParent()).startLocalActivity(intent);
            return false;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return false;
    }
}
