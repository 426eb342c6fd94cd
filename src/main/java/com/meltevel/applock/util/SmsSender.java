package com.meltevel.applock.util;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends a text message through the system SMS manager; long texts go out as several parts.
 */
public class SmsSender {

	public static boolean sendSms(Context context, String address, String text) {
		try {
			SmsManager smsManager = context.getSystemService(SmsManager.class);
			if (smsManager == null) {
				smsManager = SmsManager.getDefault();
			}
			ArrayList<String> parts = smsManager.divideMessage(text);
			if (parts.size() > 1) {
				smsManager.sendMultipartTextMessage(address, null, parts, null, null);
			} else {
				smsManager.sendTextMessage(address, null, text, null, null);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
