/*
 * End-to-end test of one alarm fanning out to every channel. It sets up a local SMTPS GreenMail
 * server, the running app and a logger connection, then writes a frame carrying a high-temperature
 * alarm. It checks the received mail, the last SMS, the posted notification and the daily log
 * entry. smtps and mailSettings are static and package-private, so other tests in the package can
 * call them.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jakarta.mail.internet.MimeMessage;
import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JDK TLS (Conscrypt off): GreenMail's SMTPS server runs in this JVM and asks for JDK cipher suites. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlarmChannelsTest {

    /** GreenMail is the SMTP server; the app always opens SSL, so its JVM trusts GreenMail's certificate. */
    static GreenMail smtps() throws Exception {
        // The trust store is a classpath resource, so it is copied to a real file; the
        // javax.net.ssl properties take a path.
        File trustStore = File.createTempFile("greenmail", ".p12");
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // These JVM-wide properties stay set for the rest of the run. They must be set before the
        // first SSL connection, because the JDK builds its default trust manager once.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        GreenMail greenMail = new GreenMail(new ServerSetup(RunningApp.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        greenMail.start();
        // The login matches the address and password that mailSettings stores, so the app's SMTP
        // authentication succeeds.
        greenMail.setUser("rt2014@127.0.0.1", "rt2014@127.0.0.1", "secret");
        return greenMail;
    }

    static void mailSettings(Application context, GreenMail greenMail) {
        SharedPrefs.savePreferences(context, "mail", "rt2014@127.0.0.1");
        SharedPrefs.savePreferences(context, "passw_mail", "secret");
        SharedPrefs.savePreferences(context, "serw_mail", "127.0.0.1");
        // The port is read back from the running server, since freePort chose it.
        SharedPrefs.savePreferences(context, "smtp_mail", String.valueOf(greenMail.getSmtps().getPort()));
        // SSL on, matching the SMTPS protocol GreenMail was started with.
        SharedPrefs.savePreferences(context, "ssl_mail", "true");
        // The mail goes to this signed-in user's address, which the test later checks as the first
        // recipient.
        SharedPrefs.savePreferences(context, "g_email", "anna.nowak@example.com");
    }

    @Test
    public void anAlarmInAFrameGoesOutBySmsMailNotificationAndDailyLog() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        GreenMail greenMail = smtps();
        int port = RunningApp.localServerSettings();
        // 3 = 1 + 2: AlarmNotifTest shows that 1 alone selects SMS and 2 alone selects mail.
        SharedPrefs.savePreferencesInt(context, "alarm", 3);  // sms and mail
        // 15 = 1 + 2 + 4 + 8, all four notification bits.
        SharedPrefs.savePreferencesInt(context, "notif", 15); // on, vibrate, LED, sound
        SharedPrefs.savePreferencesInt(context, "daily", 1);  // an alarm
        SharedPrefs.savePreferences(context, "telefony", "+48600100200");
        mailSettings(context, greenMail);
        // All settings are written before launch, so they are in place when the frame arrives.
        RunningApp app = RunningApp.launch();

        // try-with-resources closes the socket only after the mail has arrived, so the connection
        // stays open while the frame is processed.
        try (Socket logger = RunningApp.connect(port)) {
            logger.getOutputStream().write(RtLogger.frame("RT0987654321B", "Office", RunningApp.options("temp=31.2", "alarm=3")));
            // Polls until GreenMail holds exactly one message; the other channels are then checked
            // without further waiting.
            RunningApp.waitFor("the mail", () -> greenMail.getReceivedMessages().length == 1);
        }
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("anna.nowak@example.com", ((jakarta.mail.internet.InternetAddress) mail.getAllRecipients()[0]).getAddress());
        assertEquals("!ALARM! RT2014 RT0987654321B Office", mail.getSubject());
        // The value 31.2 appears as 31,2 in the alarm text, with a comma as the decimal separator.
        assertTrue(mail.getContent().toString().contains("High limit exceeded: Temp 31,2°C"));

        // Reads Robolectric's record of the last multipart SMS. The check joins the parts, because
        // the text may be split.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+48600100200", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("High limit exceeded: Temp 31,2°C"));

        // The alarm is the notification with id 0.
        Notification alarm = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("RT2014 ALARM!", alarm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((alarm.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertTrue((alarm.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((alarm.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

        File log = new File(context.getFilesDir(), "Files/Log.txt");
        // Polled, because the log entry may appear after the other channels. The entry ends with
        // the channels used.
        RunningApp.waitFor("the alarm entry", () -> log.exists()
                && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("High limit exceeded: Temp 31,2°C\n\nalarm sent by e-mail i sms"));
        app.stop();
        greenMail.stop();
    }
}
