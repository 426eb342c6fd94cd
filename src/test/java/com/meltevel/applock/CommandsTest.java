package com.meltevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Collections;

import jakarta.mail.internet.MimeMessage;

/** Dial codes, SMS command, incoming-call lock and the password e-mail, as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private static final String[] MAIL_KEYS = {"mail.smtp.port", "mail.smtp.localhost",
            "mail.smtp.starttls.enable", "mail.smtp.starttls.required"};
    private Application app;
    private AppPrefs prefs;
    private String resultData;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPrefs(app);
        prefs.setPassword("7777");
        prefs.setEnable(true);
        AppLockService.lockActive = false;
        BaseActivity.pendingHomeLaunch = false;
    }

    @After
    public void tearDown() {
        for (String key : MAIL_KEYS) {
            System.clearProperty(key);
        }
    }

    // ---- dial codes ----

    private String dial(String number) {
        resultData = "unset";
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                resultData = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return resultData;
    }

    /** The next activity started within the time (the dial and call receivers start it 300 ms later). */
    private Intent startedWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private boolean toastWithin(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    @Test
    public void dialingThePasswordOpensTheLockScreenAndCancelsTheCall() throws Exception {
        assertNull(dial("17777"));
        Intent lock = startedWithin(3000);
        assertNotNull(lock);
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("17777", lock.getStringExtra("phoneNumber"));
        assertEquals(app.getPackageName(), lock.getStringExtra("package_name"));
    }

    @Test
    public void dialingThePasswordWithTheDialerInFrontOpensTheMainScreen() throws Exception {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.DialActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(dialer);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));

        assertNull(dial("#7777"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void otherNumbersGoThroughAndHashCodesOpenTheLockScreen() throws Exception {
        assertEquals("5551234", dial("5551234"));
        assertEquals("17778", dial("17778"));
        assertNull(startedWithin(600));

        assertEquals("#123", dial("#123"));
        Intent lock = startedWithin(3000);
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("#123", lock.getStringExtra("pwd"));
    }

    // ---- password e-mail (dial *#1111 -> AppUtils.sendEmail -> EmailSender) ----

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void pointMailAt(int port) {
        System.setProperty("mail.smtp.port", String.valueOf(port));
        System.setProperty("mail.smtp.localhost", "localhost");
        System.setProperty("mail.smtp.starttls.enable", "false");
        System.setProperty("mail.smtp.starttls.required", "false");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("smtp_credentials", "mailer,secret").commit();
    }

    @Test
    public void recoveryCodeMailsThePasswordToTheRecoveryAddress() throws Exception {
        int port = freePort();
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        greenMail.setUser("owner@mail.test", "mailer", "secret");
        greenMail.start();
        try {
            pointMailAt(port);
            prefs.setRecoveryEmail("owner@mail.test");

            assertNull(dial("*#1111"));
            assertTrue(greenMail.waitForIncomingEmail(15000, 1));
            MimeMessage message = greenMail.getReceivedMessages()[0];
            assertEquals(app.getString(R.string.msg_find_pwd_email_title), message.getSubject());
            assertEquals("owner@mail.test", message.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(message).contains(
                    app.getString(R.string.msg_find_pwd_email_summary, "7777")));
            assertTrue(toastWithin(app.getString(R.string.msg_find_pwd_email_success, "owner@mail.test"), 5000));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void recoveryCodeWithoutAddressOrServerShowsTheErrorToasts() throws Exception {
        prefs.setRecoveryEmail("");
        assertNull(dial("*#1111"));
        assertTrue(toastWithin(app.getString(R.string.msg_err_not_set_email), 1000));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.msg_progressing)));

        pointMailAt(freePort());
        prefs.setRecoveryEmail("owner@mail.test");
        assertNull(dial("*#1111"));
        assertTrue(toastWithin(app.getString(R.string.msg_err_send_email_fail), 15000));
    }

    // ---- SMS command ----

    /** A GSM SMS-DELIVER PDU with a 7-bit body (ASCII letters, digits, space and '=' map as is). */
    private static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        byte[] time = {0x42, 0x10, 0x51, 0x21, 0x00, 0x00, 0x00};
        out.write(time, 0, time.length);
        out.write(body.length());
        int acc = 0;
        int bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    /** Delivers the SMS as an ordered broadcast; true when a later (lower priority) receiver still got it. */
    private boolean receiveSms(String from, String body) {
        final boolean[] passedOn = {false};
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0] = true;
            }
        };
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(-100);
        app.registerReceiver(later, filter, Context.RECEIVER_EXPORTED);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu(from, body)}).putExtra("format", "3gpp");
        app.sendOrderedBroadcast(sms, null);
        ShadowLooper.idleMainLooper();
        app.unregisterReceiver(later);
        return passedOn[0];
    }

    private ShadowSmsManager smsManager() {
        SmsManager manager = app.getSystemService(SmsManager.class);
        return shadowOf(manager != null ? manager : SmsManager.getDefault());
    }

    @Test
    public void smsCommandStartsTheLockAndAnswersTheSender() {
        prefs.setEnable(false);
        assertFalse(receiveSms("+15551234", "7777 YXBwbG9jaw=="));
        assertTrue(prefs.isEnabled());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
        ShadowSmsManager.TextSmsParams answer = smsManager().getLastSentTextMessageParams();
        assertEquals("+15551234", answer.getDestinationAddress());
        assertEquals(app.getString(R.string.msg_answer_locked), answer.getText());
    }

    @Test
    public void otherMessagesAreLeftAlone() {
        prefs.setEnable(false);
        assertTrue(receiveSms("+15551234", "1234 YXBwbG9jaw=="));
        assertTrue(receiveSms("+15551234", "7777 hello"));
        assertTrue(receiveSms("+15551234", "7777YXBwbG9jaw=="));
        assertTrue(receiveSms("+15551234", "7777 "));
        assertFalse(prefs.isEnabled());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(smsManager().getLastSentTextMessageParams());
    }

    // ---- incoming call ----

    private void phoneState(int state, String extraState, String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void lockIncomingCalls() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lock_incomming", true).commit();
        AppLockService.lockActive = true;
    }

    @Test
    public void ringingLocksTheCallAndIdleClosesTheLockScreen() throws Exception {
        lockIncomingCalls();
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        Intent lockIntent = startedWithin(3000);
        assertNotNull(lockIntent);
        assertEquals(BaseActivity.ACTION_INCOMING_CALL, lockIntent.getStringExtra("action"));
        assertEquals("5551234", lockIntent.getStringExtra("phoneNumber"));

        Activity lock = Robolectric.buildActivity(PasswordActivity.class, lockIntent).setup().get();
        // without READ_CALL_LOG the system leaves the number out
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void homeLockOpensHomeAfterTheCallAndEmergencyCallsAreNotLocked() throws Exception {
        lockIncomingCalls();
        prefs.setLockHomeScreen(true);
        AppLockService.screenOffHandled = false;
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertNotNull(startedWithin(3000));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5551234");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(app.getPackageName(), home.getPackage());

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "911");
        assertNull(startedWithin(600));
    }
}
