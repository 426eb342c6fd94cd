/*
 * Checks incoming SMS for a remote-lock command. If the message starts with the stored password
 * and a space, and its second word equals the decoded command word, it turns the lock service on,
 * replies to the sender by SMS, and aborts the broadcast.
 */
package com.meltevel.applock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.meltevel.applock.R;

public class SmsReceiver extends BroadcastReceiver {
	private String senderAddress;
	private Context context;
	private AppPrefs settings;
	/**
	 * Decoded once, when the class loads.
	 */
	private static String commandWord = Base64Utils.decode("YXBwbG9jaw==");

	@Override
	public void onReceive(Context ctx, Intent intent) {
		this.context = ctx;
		this.settings = new AppPrefs(ctx);

		String messageBody = "";

		String intentAction = intent.getAction();

		if ("android.provider.Telephony.SMS_RECEIVED".equals(intentAction)) {

			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			// Only the first PDU is read, so a message in several parts is checked using its first
			// part alone.
			SmsMessage[] msgs = new SmsMessage[pdus.length];

			if (pdus != null && pdus.length > 0) {
				msgs[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
				senderAddress = msgs[0].getOriginatingAddress();
				messageBody = msgs[0].getMessageBody();
			}

			if (messageBody != null
			   &&
			   messageBody.startsWith(settings.getPassword() + " ")) {

				// With password 1234, the body "1234 word" splits into 1234 and word, and word is
				// compared with the command word.
				String[] parts = messageBody.split(" ");

				String command = parts.length > 1 ? parts[1] : "";

				if (commandWord.equals(command)) {
					AppUtils.enableLockService(this.context, true, false);

					SmsSender.sendSms(ctx, senderAddress,
					    ctx.getResources().getString(R.string.msg_answer_locked));

					// Stops later receivers from seeing the message; aborting has effect only on
					// an ordered broadcast.
					abortBroadcast();
				}
			}
		}
	}
}
