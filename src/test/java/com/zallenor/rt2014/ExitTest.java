/*
 * Follows the app's two ways out once a logger is connected. Back pressed twice opens the server
 * dialog, whose neutral button only moves the task to the back. The exit menu's positive button
 * finishes the activity and asks the service to stop. The stop intent is delivered to the service
 * by hand; afterwards the notification is gone, a close entry is in the daily log and the app has
 * closed the logger's socket.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backAsksToHideAndExitClosesTheService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SharedPrefs.savePreferencesInt(context, "daily", 4); // start app (and its close)
        int port = RunningApp.localServerSettings();
        RunningApp app = RunningApp.launch();
        // Not opened in a try block: it is read at the end to see the app close it.
        Socket logger = RunningApp.connect(port);
        logger.getOutputStream().write(RtLogger.frame("RT0123456789A", "Cold", RunningApp.options()));
        RunningApp.waitFor("the logger", () -> app.text(R.id.tv_name_header).equals("Cold"));

        // the service's start resets the shown screen, so the first back rebuilds the logger view
        app.activity.get().onBackPressed();
        RunningApp.idle();
        app.activity.get().onBackPressed();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("RT2014 Server", ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // hide
        RunningApp.idle();
        // Hide leaves the activity alive, only moved behind other tasks.
        assertTrue(shadowOf(app.activity.get()).isTaskMovedToBack());
        assertFalse(app.activity.get().isFinishing());

        shadowOf(app.activity.get()).clickMenuItem(R.id.action_exit);
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // close
        RunningApp.idle();
        assertTrue(app.activity.get().isFinishing());
        // The started service intent is only recorded, so the test delivers it to the service
        // controller itself with startCommand.
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals("com.zallenor.rt2014.Service.MainService.action.stopforeground", stop.getAction());
        app.service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(app.service.get()).isStoppedBySelf());

        app.stop(); // the system destroys the stopped service
        // Notification 101 is gone once the service is destroyed.
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(101));
        File log = new File(context.getFilesDir(), "Files/Log.txt");
        // The close entry is written in the background, so the file is polled.
        RunningApp.waitFor("the close entry", () -> log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("close app"));
        // A five-second read timeout makes a connection that is still open fail the test instead
        // of blocking; -1 means the app closed its end.
        logger.setSoTimeout(5000);
        assertEquals("the logger is disconnected", -1, logger.getInputStream().read());
    }
}
