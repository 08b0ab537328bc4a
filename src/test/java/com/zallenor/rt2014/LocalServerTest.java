/*
 * Drives the app's local TCP server with frames built by RtLogger. The first test checks that one
 * frame fills the logger header and readings list, that the app answers a logger whose clock is
 * off, and that the connection is logged. It also checks that a silent logger is reported lost.
 * The second test checks that two frames in one write are both read, and that the app closes a
 * connection the logger has ended.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.widget.ListView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Model.DataLogger_item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    @Test
    public void aLoggerFrameSentToTheLocalServerShowsOnTheLoggerScreen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        int port = RunningApp.localServerSettings();
        SharedPrefs.savePreferencesInt(context, "daily", 2); // "login device"
        RunningApp app = RunningApp.launch();

        try (Socket logger = RunningApp.connect(port)) {
            // The options set a temperature reading, a warning and a clock offset, each checked
            // below.
            logger.getOutputStream().write(RtLogger.frame("RT0123456789A", "Cold",
                    RunningApp.options("temp=-18.5", "warn=2", "clock=5")));
            RunningApp.waitFor("the logger header", () -> app.text(R.id.tv_name_header).equals("Cold"));

            assertEquals("RT0123456789A", app.text(R.id.tv_serial_header));
            assertEquals("50%", app.text(R.id.tv_Vbat_header));
            assertEquals("1", app.text(R.id.tv_cnt_logger));
            ListView items = (ListView) app.activity.get().findViewById(R.id.analog_list_logger);
            // Four rows of readings; row 2 is the temperature.
            assertEquals(4, items.getAdapter().getCount());
            DataLogger_item temp = (DataLogger_item) items.getAdapter().getItem(2);
            // The value is shown with a comma as decimal mark, and warn=2 shows as warnLo.
            assertEquals("Temp -18,5 °C warnLo", temp.getName() + " " + temp.getValue() + " " + temp.get_char() + " " + temp.getStatus_degress());
            assertEquals("connected RT0123456789A Cold", app.text(android.support.design.R.id.snackbar_text));

            // the logger's clock is 5 minutes off: it gets the phone's time back
            byte[] time = new byte[10];
            // readFully blocks until all ten bytes have arrived; only the first two are compared.
            new DataInputStream(logger.getInputStream()).readFully(time);
            assertEquals(1, time[0]);
            assertEquals(10, time[1]);

            File log = new File(context.getFilesDir(), "Files/Log.txt");
            RunningApp.waitFor("the connected entry", () -> log.exists()
                    && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("connected RT0123456789A Cold"));

            // silent until the readings timeout (1 min): one tick before it, then reported lost
            DataHolder.getInstance().getRT_array().get(0).SetLifeCnt(58);
            RunningApp.waitFor("the timeout", () -> DataHolder.getInstance().getRT_array().get(0).GetTimeout());
            // After the timeout the logger leaves the count and a snackbar names it.
            RunningApp.waitFor("the lost logger count", () -> app.text(R.id.tv_cnt_logger).equals("0"));
            assertTrue(app.text(android.support.design.R.id.snackbar_text).startsWith("Logger lost: Cold"));
        }
        app.stop();
    }

    @Test
    public void framesBackToBackAreEachReadAndALoggerThatLeavesIsDisconnected() throws Exception {
        int port = RunningApp.localServerSettings();
        RunningApp app = RunningApp.launch();

        try (Socket logger = RunningApp.connect(port)) {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            frames.write(RtLogger.frame("RT0123456789A", "Cold", RunningApp.options()));
            frames.write(RtLogger.frame("RT0987654321B", "Office", RunningApp.options()));
            // Both frames go out in one write, so the server may get them in a single read and
            // must still split them into two loggers.
            logger.getOutputStream().write(frames.toByteArray());
            RunningApp.waitFor("both loggers", () -> app.text(R.id.tv_cnt_logger).equals("2"));

            // the logger closes its side: the app closes the connection too, freeing its slot
            logger.shutdownOutput();
            // The read loop drains until -1, the sign that the app closed its side; otherwise the
            // five-second timeout fails the test instead of hanging it.
            logger.setSoTimeout(5000);
            byte[] rest = new byte[64];
            while (logger.getInputStream().read(rest) != -1) ;
        }
        app.stop();
    }
}
