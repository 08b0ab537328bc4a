/*
 * Tests AlarmNotif.sendAlarmOut against the preference bits alarm (1 SMS, 2 mail), notif and
 * daily. Robolectric records the SMS, broadcasts and notifications. A refused channel shows up as
 * a broadcast whose err_sendedAlarm extra names the channel, which errors collects, and
 * sendAlarmOut then returns false.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.telephony.SmsManager;

import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Notification.Control.AlarmNotif;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm, notification and daily settings bits, the SMS number check and the mail settings check. */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotifTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        // Every test starts from Host.prepare on the same application context.
        Host.prepare(context);
    }

    private List<String> errors() {
        // Keeps only broadcasts that carry err_sendedAlarm, so other broadcasts from the app do
        // not count.
        return shadowOf(context).getBroadcastIntents().stream().map(i -> i.getStringExtra("err_sendedAlarm"))
                .filter(e -> e != null).collect(Collectors.toList());
    }

    private Notification notification() {
        // Null when no notification with id 0 was posted; the tests use this to check that
        // notifications are off.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void smsBitAloneSendsOnlyTheSms() {
        SharedPrefs.savePreferencesInt(context, "alarm", 1);
        SharedPrefs.savePreferences(context, "telefony", "600100200");
        // A nine-digit number passes the length check, and the call reports success.
        assertTrue(new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false));
        assertEquals("600100200", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // a second alarm, from a new AlarmNotif as a push makes: one receiver waits for the sent result
        assertTrue(new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false));
        // Counting by action string: exactly one receiver for SMS sent after two sends means the
        // second AlarmNotif registered no extra one.
        assertEquals(1, shadowOf(context).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction("SMS sent")).count());
        assertTrue(errors().isEmpty());
        assertNull(notification()); // notifications off
    }

    @Test
    public void aPhoneNumberShorterThanNineIsRefusedAndTheFailureLogged() throws Exception {
        SharedPrefs.savePreferencesInt(context, "alarm", 1);
        SharedPrefs.savePreferencesInt(context, "daily", 1);
        SharedPrefs.savePreferencesInt(context, "notif", 1);
        // Eight digits, one short of nine, so the SMS is refused before any send.
        SharedPrefs.savePreferences(context, "telefony", "60010020");
        AlarmNotif alarms = new AlarmNotif(context);
        assertFalse(alarms.sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        // The refusal is broadcast once, naming the channel sms.
        assertEquals(List.of("sms"), errors());

        // With daily bit 1 the failure reaches the log, and with notif bit 1 the alarm
        // notification is posted.
        alarms.errorAlarmSended("sms");
        File log = new File(context.getFilesDir(), "Files/Log.txt");
        // Polled, because the log entry may be written after the call returns.
        RunningApp.waitFor("the failure entry", () -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("SMS sending error"));
        assertEquals("RT2014 ALARM!", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void incompleteMailSettingsGiveTheErrorBroadcast() {
        SharedPrefs.savePreferencesInt(context, "alarm", 2);
        SharedPrefs.savePreferences(context, "mail", "rt2014@example.com");
        SharedPrefs.savePreferences(context, "passw_mail", "secret");
        SharedPrefs.savePreferences(context, "serw_mail", "smtp.example.com");
        SharedPrefs.savePreferences(context, "smtp_mail", "465"); // no signed-in user's address
        // Without g_email the mail settings check fails, and the call returns false.
        assertFalse(new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false));
        assertEquals(List.of("mail"), errors());

        // a push whose server mails blocks the mail
        shadowOf(context).clearBroadcastIntents();
        // With true as the last argument, the local mail is not attempted, so the missing address
        // raises no error.
        new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", true);
        assertTrue(errors().isEmpty());
    }

    @Test
    public void notificationBitsChooseVibrateLightAndSound() {
        // 1 alone turns notifications on with no vibration, sound or lights.
        SharedPrefs.savePreferencesInt(context, "notif", 1);
        new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false);
        Notification plain = notification();
        assertEquals(0, plain.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
        assertEquals(0, plain.flags & Notification.FLAG_SHOW_LIGHTS);

        // 1 + 4 = 5 adds only the LED bit: lights come on while vibration stays off.
        SharedPrefs.savePreferencesInt(context, "notif", 1 + 4);
        new AlarmNotif(context).sendAlarmOut("RT0123456789A Cold\nalarm", "RT0123456789A Cold", false);
        Notification led = notification();
        assertTrue((led.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(0, led.defaults & Notification.DEFAULT_VIBRATE);
        // The sub-text carries a count of notifications; only its prefix is checked.
        assertTrue(led.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString().startsWith("New notifications: "));
    }
}
