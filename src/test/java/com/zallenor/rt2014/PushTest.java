/*
 * Feeds a push message straight into the GcmMessageHandler service and checks what it dispatches:
 * an SMS to the stored number, no mail error, and an activity that shows the message. The second
 * test runs token registration twice against the same preferences. It expects the second call to
 * return the stored token without asking for a new one.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.GCM.GCMClientManager;
import com.zallenor.rt2014.GCM.GcmMessageHandler;
import com.zallenor.rt2014.UI.GCM.Gcm_message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushDispatchesTheAlarmAndOpensTheMessageScreen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Host.prepare(context);
        // Value 3 stands for both sms and mail. The mail_setting_rt2104 extra tells the handler
        // the server sends the mail, so no mail error broadcast is expected.
        SharedPrefs.savePreferencesInt(context, "alarm", 3); // sms and mail
        SharedPrefs.savePreferences(context, "telefony", "+48600100200");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "gate")
                .putExtra("serial_rt2104", "RT0123456789A")
                .putExtra("message_rt2104", "RT0123456789A Cold")
                .putExtra("sub_message_rt2104", "High limit exceeded: Temp 31,2°C")
                .putExtra("value_message_rt2104", "2")
                .putExtra("mail_setting_rt2104", "True"); // the server mails
        // startCommand runs onStartCommand on the test thread, and the assertions follow without
        // waiting. So the SMS and the activity start must both happen within that call.
        Robolectric.buildService(GcmMessageHandler.class, push).create().startCommand(0, 1);

        // The SMS goes out as a multipart message to the number stored under telefony.
        assertEquals("+48600100200", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(context).getBroadcastIntents().stream().noneMatch(i -> "mail".equals(i.getStringExtra("err_sendedAlarm"))));

        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(Gcm_message.class.getName(), open.getComponent().getClassName());
        // The started intent is reused to build the message screen, so its extras supply the title
        // and body checked below.
        ActivityController<Gcm_message> screen = Robolectric.buildActivity(Gcm_message.class, open).setup();
        TextView body = (TextView) screen.get().findViewById(R.id.tv_message);
        assertEquals("RT0123456789A Cold", ((TextView) screen.get().findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("High limit exceeded: Temp 31,2°C", body.getText().toString());
        // The test ties value_message_rt2104 "2" to red body text.
        assertEquals(Color.RED, body.getCurrentTextColor());
        // A click anywhere on the layout must close the screen.
        screen.get().findViewById(R.id.lay_gcm).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theTokenIsAskedForOnceAndThenReused() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Slot 0 holds the token and slot 1 the isNew flag as text, both filled by the callback.
        String[] got = new String[2];
        new GCMClientManager(context).registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String token, boolean isNew) {
                got[0] = token;
                got[1] = String.valueOf(isNew);
            }
        });
        RunningApp.waitFor("a new token", () -> got[0] != null);
        assertEquals("true", got[1]);
        String first = got[0];
        // The token is stored under registration_id in the preferences named after the package,
        // which is where the second call finds it.
        assertEquals(first, context.getSharedPreferences(context.getPackageName(), 0).getString("registration_id", ""));

        // There is no waitFor here: the second call must answer at once from the stored token,
        // with isNew false.
        new GCMClientManager(context).registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String token, boolean isNew) {
                got[0] = token;
                got[1] = String.valueOf(isNew);
            }
        });
        assertEquals(first, got[0]);
        assertFalse(Boolean.parseBoolean(got[1]));
    }
}
