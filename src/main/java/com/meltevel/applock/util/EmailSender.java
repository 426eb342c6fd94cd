/*
 * Sends an HTML mail through JavaMail to a fixed relay host, using SMTP authentication and
 * STARTTLS. The user and password come from the stored credentials string. The constructor must
 * run before sendEmail because it fills the static credentials. sendEmail returns true only after
 * the transport has sent the message, and false on any exception.
 */
package com.meltevel.applock.util;

import android.content.Context;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailSender {
	private static Context context;
	static String smtpUser = "";
	static String smtpPassword = "";
	public AppPrefs settings;

	public EmailSender(Context ctx) {
		context = ctx;
		settings = new AppPrefs(ctx);

		new MimeMultipart();

		try {
		    // The stored value is split on commas: part 0 is the user and part 1 the password.
		    // With fewer than two parts, the exception is logged and the earlier static values
		    // stay.
		    smtpUser = settings.getSmtpCredentials().split(",")[0];
		    smtpPassword = settings.getSmtpCredentials().split(",")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean sendEmail(String subject, String body, String recipient) {

		// The values below are defaults: a run or test may set any of these mail properties as
		// System properties beforehand (e.g. mail.smtp.port), and those are kept.
		Properties props = System.getProperties();
		props.putIfAbsent("mail.transport.protocol", "smtp");
		props.putIfAbsent("mail.smtp.port", 25);
		props.putIfAbsent("mail.smtp.auth", "true");

		props.putIfAbsent("mail.smtp.starttls.enable", "true");
		props.putIfAbsent("mail.smtp.starttls.required", "true");

		// getDefaultInstance returns one shared session, so the properties from its first call are
		// the ones kept for the process.
		Session mailSession = Session.getDefaultInstance(props);

		// Create a new message
		Message msg = new MimeMessage(mailSession);

		Transport transport = null;

		try {

			msg.setFrom(new InternetAddress("noreply@mailer.example"));

			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));

			msg.setSubject(subject);
			msg.setContent(body, "text/html; charset=utf-8");

			transport = mailSession.getTransport();

			transport.connect("email-smtp.us-east-1.amazonaws.com", smtpUser, smtpPassword);

			// Sends to the recipients set on the message, here only the single TO address.
			transport.sendMessage(msg, msg.getAllRecipients());
			return true;

		} catch (AddressException ae) {
			ae.printStackTrace();
		} catch (MessagingException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Closed whether or not sending worked; a failure to close is only logged and does not
			// change the returned result.
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException me) {
					me.printStackTrace();
				}
			}
		}
		return false;
	}
}
