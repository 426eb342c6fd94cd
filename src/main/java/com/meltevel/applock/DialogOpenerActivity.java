package com.meltevel.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppUtils;

/**
 * Shows a dialog over other apps. Action 1 (PackageReceiver, a newly installed app "pkgname"):
 * asks whether to lock the new app and locks it on yes, telling the service to reload its list.
 */
public class DialogOpenerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int action = getIntent().getIntExtra("action", 0);
        final String pkgName = getIntent().getStringExtra("pkgname");
        if (action != 1 || pkgName == null) {
            finish();
            return;
        }
        String appLabel = AppUtils.getAppLabel(this, pkgName);
        final String label = "".equals(appLabel) ? pkgName : appLabel;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ls_new_app_title)
                .setMessage(getString(R.string.ls_new_app_msg, label))
                .setPositiveButton(R.string.ls_lock, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.insertLockRecord(DialogOpenerActivity.this, pkgName, label, true);
                        // the service reloads its list of locked apps
                        startService(new Intent(DialogOpenerActivity.this, AppLockService.class).putExtra("action", 1));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
