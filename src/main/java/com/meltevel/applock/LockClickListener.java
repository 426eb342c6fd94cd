/*
 * Toggles fake popup for one list row, reading the current state from the fake icon's Boolean tag.
 * On a switch to on, a tip dialog appears first unless its settings flag suppresses it. Then
 * setFakePopup stores the entry and sends service action 14, app lock is turned on for the row, a
 * lock record is written and service action 1 is sent. Switching off only clears fake popup and
 * leaves app lock on. The fragment reloads its maps afterwards so the row and the spinner counts
 * follow.
 */
package com.meltevel.applock;

import android.view.View;

import com.meltevel.applock.util.AppHelper;
import com.meltevel.applock.util.AppUtils;
import com.meltevel.applock.util.DialogHelper;

class LockClickListener implements View.OnClickListener {
    final ItemViewUpdater updater;

    LockClickListener(ItemViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View view) {
        if (!AppHelper.isAppEnabled(updater.binder.adapter.fragment.activity))
            return;

        updater.binder.adapter.fragment.onUserAction();
        // The tip is shown only on a switch to on (tag false), and only while the never-shown
        // setting is not set.
        if (!updater.binder.adapter.fragment.settings.isFakeNeverShown(updater.binder.adapter.fragment.activity)
                && !(Boolean) updater.binder.holder.fakeIcon.getTag()) {
            DialogHelper.showFakePopupTip(updater.binder.adapter.fragment.activity);
        }

        boolean enabled = (Boolean) updater.binder.holder.fakeIcon.getTag();
        if (!enabled) {
            updater.binder.adapter.fragment.setFakePopup(updater.binder.position, true);
            updater.binder.holder.fakeIcon.setImageResource(R.drawable.ic_alert);
            updater.binder.holder.fakeIcon.setTag(true);

            updater.binder.holder.applockText
                    .setText(updater.binder.adapter.applockLabel + " ON");
            updater.binder.holder.applockIcon.setImageResource(R.drawable.screenlock_on);
            updater.binder.holder.applockIcon.setTag(true);
            AppUtils.insertLockRecord(updater.binder.adapter.fragment.activity, updater.packageName, updater.label, false);

            updater.binder.adapter.fragment.sendServiceAction(1);
        }else {
            updater.binder.adapter.fragment.setFakePopup(updater.binder.position, false);
            updater.binder.holder.fakeIcon.setImageResource(R.drawable.ic_alert_gray);
            updater.binder.holder.fakeIcon.setTag(false);
        }

        updater.binder.adapter.fragment.refreshData(true);
    }
}
