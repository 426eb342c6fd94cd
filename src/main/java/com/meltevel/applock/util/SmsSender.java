package com.meltevel.applock.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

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
			// a text that fits one message goes out as it is; only a longer one is divided
			if (SmsMessage.calculateLength(text, false)[0] > 1) {
				ArrayList<String> parts = smsManager.divideMessage(text);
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
