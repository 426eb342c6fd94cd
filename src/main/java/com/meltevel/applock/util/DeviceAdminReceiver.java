/*
 * Each device-admin callback first runs the base implementation, then sends a bare broadcast whose
 * action comes from AppConstants; no extras from the original intent are passed on.
 */
package com.meltevel.applock.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Device Administration: rebroadcasts notifications when device admin is
 * enabled or disabled.
 */
@TargetApi(value = Build.VERSION_CODES.FROYO)
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

	@Override
	public void onDisabled(Context context, Intent intent) {
		super.onDisabled(context, intent);
		context.sendBroadcast(new Intent(AppConstants.deviceAdminDisabledAction));
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
		context.sendBroadcast(new Intent(AppConstants.deviceAdminEnabledAction));
	}
}
