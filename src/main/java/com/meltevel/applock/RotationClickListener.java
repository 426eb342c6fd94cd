/*
 * Toggles rotation lock for one list row, reading the current state from the rotation icon's
 * Boolean tag. On a switch to on, a tip dialog appears first unless its settings flag suppresses
 * it. setRotationLock then writes or deletes the entry and sends service action 11. Unlike fake
 * popup and finger lock, this leaves app lock untouched. The fragment reloads its maps afterwards.
 */
package com.meltevel.applock;

import android.view.View;

import com.meltevel.applock.util.AppHelper;
import com.meltevel.applock.util.DialogHelper;

class RotationClickListener implements View.OnClickListener {
    final ItemViewUpdater updater;

    RotationClickListener(ItemViewUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View view) {
        if (!AppHelper.isAppEnabled(updater.binder.adapter.fragment.activity)) return;
        updater.binder.adapter.fragment.onUserAction();

        if (!updater.binder.adapter.fragment.settings.isRotationLockNeverShown(updater.binder.adapter.fragment.activity)
                && !(Boolean) updater.binder.holder.rotationIcon.getTag()) {
            DialogHelper.showRotationLockTip(updater.binder.adapter.fragment.activity);
        }

        // The tag was set by ItemViewUpdater at bind time or by the previous click here, so it
        // follows the stored state.
        boolean enabled = (Boolean) updater.binder.holder.rotationIcon.getTag();
        if (!enabled) {
            updater.binder.adapter.fragment.setRotationLock(updater.binder.position, true);
            updater.binder.holder.rotationText.setText(updater.binder.adapter.rotationLabel + " ON");
            updater.binder.holder.rotationIcon.setImageResource(R.drawable.rotation_on);
            updater.binder.holder.rotationIcon.setTag(true);
        } else {
            updater.binder.adapter.fragment.setRotationLock(updater.binder.position, false);
            updater.binder.holder.rotationText.setText(updater.binder.adapter.rotationLabel + " OFF");
            updater.binder.holder.rotationIcon.setImageResource(R.drawable.rotation_off);
            updater.binder.holder.rotationIcon.setTag(false);
        }

        updater.binder.adapter.fragment.refreshData(true);
    }
}
