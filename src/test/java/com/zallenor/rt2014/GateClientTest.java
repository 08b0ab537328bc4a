/*
 * Runs the app as a client of a gate server played by a local ServerSocket, with one JSON object
 * per line in both directions. The first test checks the login line the app sends, and that a
 * keep-alive answer resets DataHolder's counter. It also checks that logger data relayed as JSON
 * byte arrays reaches the logger screen, and that leaving settings after visiting the e-mail
 * screen sends an update. The second test checks that an empty gate port means no login.
 */
package com.zallenor.rt2014;

import android.app.Application;

import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GateClientTest {

    @Test
    public void aSignedInUserLogsInToTheGateAndSeesRelayedLoggers() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is written into the settings so the app
        // connects here.
        try (ServerSocket gate = new ServerSocket(0)) {
            SharedPrefs.savePreferencesInt(context, "choose_server", 2);
            SharedPrefs.savePreferencesInt(context, "Ip_checked", 1);
            SharedPrefs.savePreferences(context, "IP_hostname1", "127.0.0.1");
            SharedPrefs.savePreferences(context, "port_gate1", String.valueOf(gate.getLocalPort()));
            // flag digit: 1 active, 2 alarm, 3 both, 0 none
            SharedPrefs.savePreferences(context, "id_list", "1123456701,:::,2223456702,:::,3323456703,:::,0423456704");
            SharedPrefs.savePreferences(context, "g_name", "Anna");
            SharedPrefs.savePreferences(context, "fireBase_uid", "0123456789abcdef");
            SharedPrefs.savePreferences(context, "fire_account_auth", true);
            // The registration token is written to the package-named preferences directly rather
            // than through SharedPrefs; the login carries it as GCM_token.
            context.getSharedPreferences(context.getPackageName(), 0).edit().putString("registration_id", "token-1").commit();
            RunningApp app = RunningApp.launch();

            // accept and every read give up after ten seconds rather than hanging the test.
            gate.setSoTimeout(10000);
            try (Socket client = gate.accept()) {
                client.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                String login = in.readLine();
                assertTrue(login, login.contains("\"command\":\"login\""));
                // Only active entries are sent, flag digit included, each followed by a comma:
                // flags 1 and 3 pass, so the four entries yield "1123456701,3323456703,".
                assertTrue(login, login.contains("\"id\":\"1123456701,3323456703,\""));
                assertTrue(login, login.contains("\"GCM_token\":\"token-1\""));
                assertTrue(login, login.contains("\"FriendlyName\":\"Anna\""));

                // the keep-alive counter goes back to 0 when the gate answers
                DataHolder.getInstance().setTimeout_connect(4);
                out.println("{\"command\":1}");
                RunningApp.waitFor("the keep-alive reset", () -> DataHolder.getInstance().getTimeout_connect() == 0);

                byte[] data = RtLogger.data("RT0123456789A", "Cold", RunningApp.options("temp=-18.5"));
                StringBuilder json = new StringBuilder("{\"command\":0,\"serial\":\"RT0123456789A\",\"data\":");
                // Arrays.toString writes "[1, 2]", so spaces are stripped to give a JSON array
                // such as [1,2].
                out.println(json.append(Arrays.toString(data).replace(" ", "")).append("}"));
                byte[] office = RtLogger.data("RT0987654321B", "Office", RunningApp.options());
                out.println("{\"command\":0,\"serial\":\"RT0987654321B\",\"data\":" + Arrays.toString(office).replace(" ", "") + "}");
                RunningApp.waitFor("the relayed logger", () -> app.text(R.id.tv_name_header).equals("Cold"));
                RunningApp.waitFor("both relayed loggers", () -> app.text(R.id.tv_cnt_logger).equals("2"));
                assertEquals("RT0123456789A", app.text(R.id.tv_serial_header));
                // The data came through the gate, so the local server is not reported active.
                assertFalse(DataHolder.getInstance().ISActiveServerLocal());

                // a visited e-mail screen sends the update when the settings menu is left
                BottomNavigationBar bar = (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
                bar.selectTab(1);
                RunningApp.idle();
                ListView rows = (ListView) app.activity.get().findViewById(R.id.listView);
                // Row 1 of the settings menu is the e-mail screen.
                rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
                RunningApp.idle();
                bar.selectTab(0);
                String update;
                // Other lines may arrive first, so lines are skipped until the update command.
                do update = in.readLine(); while (!update.contains("\"command\":\"update\""));
                assertTrue(update, update.contains("\"id\":\"1123456701,3323456703,\""));
            }
            app.stop();
        }
    }

    @Test
    public void anEmptyOwnGatePortLeavesTheClientOffWithoutStoppingTheService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SharedPrefs.savePreferencesInt(context, "choose_server", 2);
        SharedPrefs.savePreferencesInt(context, "Ip_checked", 1);
        SharedPrefs.savePreferences(context, "IP_hostname1", "127.0.0.1");
        SharedPrefs.savePreferences(context, "port_gate1", "");
        // With the gate port empty, launch still completes and no socket login happens.
        RunningApp app = RunningApp.launch();
        assertFalse(DataHolder.getInstance().issocketLogin());
        app.stop();
    }
}
