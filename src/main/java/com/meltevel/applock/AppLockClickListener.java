/*
 * Toggles app lock for one list row when its lock icon is clicked, and does nothing unless the
 * app-enabled check passes. The current state comes from the Boolean tag that ItemViewUpdater put
 * on the icon, so the row must have been bound before a click can be read. Turning lock on writes
 * a lock record. Turning it off removes the record and also switches off the row's fake popup and
 * finger lock through the fragment. Both paths then send service action 1 and reload the
 * fragment's maps, so the list and the spinner counts match the new state.
 */
package com.meltevel.applock;

import android.view.View;

import com.meltevel.applock.util.AppHelper;
import com.meltevel.applock.util.AppUtils;

class AppLockClickListener implements View.OnClickListener {
    final ItemViewUpdater updater;

    AppLockClickListener(ItemViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View view) {
        if (!AppHelper.isAppEnabled(updater.binder.adapter.fragment.activity))
            return;

        updater.binder.adapter.fragment.onUserAction();
        boolean locked = (Boolean) updater.binder.holder.applockIcon.getTag();
        if (!locked) {
            updater.binder.holder.applockText
                    .setText(updater.binder.adapter.applockLabel + " ON");
            updater.binder.holder.applockIcon.setImageResource(R.drawable.screenlock_on);
            updater.binder.holder.applockIcon.setTag(true);
            AppUtils.insertLockRecord(updater.binder.adapter.fragment.activity, updater.packageName, updater.label,
                    true);

        } else {
            updater.binder.holder.applockText
                    .setText(updater.binder.adapter.applockLabel + " OFF");
            updater.binder.holder.applockIcon.setImageResource(R.drawable.screenlock_off);
            updater.binder.holder.applockIcon.setTag(false);
            // Removing the lock also clears the two features below, because enabling either of
            // them turns lock on for the row (see LockClickListener and FingerClickListener).
            AppUtils.removeLockRecord(updater.binder.adapter.fragment.activity, updater.packageName, updater.label,
                    false);

            // fake popup 비활성화.
            updater.binder.adapter.fragment.setFakePopup(updater.binder.position, false);
            updater.binder.holder.fakeIcon.setImageResource(R.drawable.ic_alert_gray);
            updater.binder.holder.fakeIcon.setTag(false);

            // finger popup 비활성화.
            updater.binder.adapter.fragment.setFingerLock(updater.binder.position, false);
            updater.binder.holder.fingerIcon.setImageResource(R.drawable.finger_grey);
            updater.binder.holder.fingerIcon.setTag(false);
        }

        updater.binder.adapter.fragment.sendServiceAction(1);
        updater.binder.adapter.fragment.refreshData(true);
    }
}
