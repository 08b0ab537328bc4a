/*
 * Drives the running app with two TCP clients that each send one logger frame to the app's local
 * server, then checks how the shown logger changes. Setup waits for the first logger's name in the
 * header before it connects the second client, so the app always learns of Cold first and Office
 * second. The first test switches loggers with the bottom bar, the drawer and the timed auto-scan.
 * The second test listens for the status broadcast the service sends. Teardown closes both sockets
 * before it stops the app.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 6 and 15 with two loggers on the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoggerSwitchingTest {
    private RunningApp app;
    private Socket cold, office;

    @Before
    public void twoLoggersConnected() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        int port = RunningApp.localServerSettings();
        // The scan setting is stored before launch because the service reads it at start; the
        // auto-scan timing check below expects the resulting step of about four seconds.
        SharedPrefs.savePreferencesInt(context, "time_scan", 2); // 4 s
        app = RunningApp.launch();
        cold = RunningApp.connect(port);
        cold.getOutputStream().write(RtLogger.frame("RT0123456789A", "Cold", RunningApp.options()));
        // Waiting here before the second connection fixes the logger order, which the arrow and
        // drawer checks depend on.
        RunningApp.waitFor("the first logger", () -> app.text(R.id.tv_name_header).equals("Cold"));
        office = RunningApp.connect(port);
        office.getOutputStream().write(RtLogger.frame("RT0987654321B", "Office", RunningApp.options()));
        // The logger count reaching 2 shows that the service has registered the second client.
        RunningApp.waitFor("the second logger", () -> app.text(R.id.tv_cnt_logger).equals("2"));
    }

    @After
    public void stop() throws Exception {
        cold.close();
        office.close();
        app.stop();
    }

    @Test
    public void arrowsDrawerAndAutoScanSwitchTheLogger() throws Exception {
        BottomNavigationBar bar = (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
        // Tab 2 acts as the right arrow and moves from Cold to the next logger; tab 0 moves back.
        bar.selectTab(2);
        RunningApp.waitFor("right arrow", () -> app.text(R.id.tv_name_header).equals("Office"));
        bar.selectTab(0);
        RunningApp.waitFor("left arrow", () -> app.text(R.id.tv_name_header).equals("Cold"));

        // The drawer list is rebuilt first so its adapter holds both loggers; the test expects the
        // row at position 2 to be Office.
        app.activity.get().updateDrawer();
        ListView drawer = (ListView) app.activity.get().findViewById(R.id.left_drawer);
        View officeRow = drawer.getAdapter().getView(2, null, drawer);
        drawer.performItemClick(officeRow, 2, 2);
        RunningApp.waitFor("drawer row", () -> app.text(R.id.tv_name_header).equals("Office"));

        // A long click on the header asks for confirmation; the same gesture turns the scan off at
        // the end so it does not keep stepping after the test.
        app.activity.get().findViewById(R.id.content_frame_header).performLongClick();
        confirm("Start auto-scan?");
        RunningApp.waitFor("auto-scan step", () -> app.text(R.id.tv_name_header).equals("Cold"));
        // Timing starts once Cold is shown, so the gap covers one full step to Office; the bounds
        // of 3000 and 5000 ms allow one second either side of the 4 s step.
        long step = System.currentTimeMillis();
        RunningApp.waitFor("auto-scan next step", () -> app.text(R.id.tv_name_header).equals("Office"));
        long gap = System.currentTimeMillis() - step;
        assertTrue("4 s between steps, not " + gap + " ms", gap > 3000 && gap < 5000);
        app.activity.get().findViewById(R.id.content_frame_header).performLongClick();
        confirm("Stop auto-scan?");
    }

    @Test
    public void theServiceBroadcastsItsStatusForTheWidget() throws Exception {
        // The one-element array lets the anonymous receiver hand the extras back; waitFor polls it
        // while the main looper delivers the broadcast.
        Bundle[] status = new Bundle[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getExtras();
            }
        }, new IntentFilter("com.zallenor.rt2014.Service.MainService.action.service_broadcast_widget"));
        RunningApp.waitFor("the widget status", () -> status[0] != null);
        // The expected values follow from the setup: local server mode, two connected clients and
        // a running service.
        assertEquals("local", status[0].getString("com.zallenor.rt2014.Service.MainService.dane_typServera"));
        assertEquals(2, status[0].getInt("com.zallenor.rt2014.Service.MainService.dane_cl_ilosc"));
        assertEquals(true, status[0].getBoolean("com.zallenor.rt2014.Service.MainService.stat_main_service"));
    }

    /**
     * Checks the title of the latest AppCompat dialog before it presses the positive button, so
     * the test fails if a different dialog is showing.
     */
    private static void confirm(String title) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
