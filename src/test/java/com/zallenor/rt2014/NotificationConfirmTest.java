/*
 * Checks the alarm notification path from start to finish. The second logger's frame carries an
 * alarm option, the app posts a notification, and its Confirm action opens MainActivity on that
 * logger. The test sends the action's pending intent directly, then hands the started intent to
 * RunningApp.open, which replaces the running activity as the system would. A final pause and
 * resume checks that a logger the user picks afterwards is not overwritten by the notification's
 * choice.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.UI.MainActivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationConfirmTest {

    @Test
    public void theConfirmButtonOpensTheAppOnTheAlarmingLoggerAndClearsTheNotification() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        int port = RunningApp.localServerSettings();
        // Notifications are switched on before launch so the service reads this setting at start.
        SharedPrefs.savePreferencesInt(context, "notif", 1);
        RunningApp app = RunningApp.launch();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        try (Socket cold = RunningApp.connect(port); Socket office = RunningApp.connect(port)) {
            cold.getOutputStream().write(RtLogger.frame("RT0123456789A", "Cold", RunningApp.options()));
            RunningApp.waitFor("the first logger", () -> app.text(R.id.tv_name_header).equals("Cold"));
            // Only Office carries power=1, so the notification must lead to Office even though
            // Cold is the logger shown first.
            office.getOutputStream().write(RtLogger.frame("RT0987654321B", "Office", RunningApp.options("power=1")));
            RunningApp.waitFor("the alarm notification", () -> shadowOf(notifications).getNotification(0) != null);

            Notification alarm = shadowOf(notifications).getNotification(0);
            assertEquals("Confirm", alarm.actions[0].title.toString());
            alarm.actions[0].actionIntent.send();
            RunningApp.idle();

            Intent open = shadowOf(context).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            // Besides the target class, the intent must carry the new-task flag. The notification
            // at id 0 must already be gone after the Confirm action alone.
            assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertNull(shadowOf(notifications).getNotification(0));
            RunningApp opened = app.open(open);
            RunningApp.waitFor("the alarming logger", () -> opened.text(R.id.tv_name_header).equals("Office"));

            // the user moves on; a pause and resume keeps the logger chosen
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) opened.activity.get().findViewById(R.id.content_frame_footer)).selectTab(0);
            RunningApp.waitFor("left arrow", () -> opened.text(R.id.tv_name_header).equals("Cold"));
            // Cold must stay after a pause and resume, so resuming must not switch back to the
            // logger named by the opening intent.
            opened.activity.pause().resume();
            RunningApp.idle();
            assertEquals("Cold", opened.text(R.id.tv_name_header));
            // The try-with-resources closes both sockets after the app has stopped.
            opened.stop();
        }
    }
}
