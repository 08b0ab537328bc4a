/*
 * Checks the phone monitoring done with the warning-phone daily log option. Battery broadcasts and
 * network changes add lines to the daily log file, and a low battery also brings a notification
 * and a snackbar. entries rereads the whole file each time and counts a phrase, so the assertions
 * compare running totals, not new lines.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneWatchTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final File log = new File(context.getFilesDir(), "Files/Log.txt");

    private int entries(String text) throws Exception {
        RunningApp.idle();
        Thread.sleep(300); // the daily log is written in the background
        String all = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        // The negative limit keeps trailing empty strings, so a phrase at the very end still
        // counts: "a x b x" split on "x" gives three pieces, which is two entries. A missing file
        // reads as "", which gives one piece and zero entries.
        return all.split(text, -1).length - 1;
    }

    private void battery(int level, int plugged) {
        // The broadcast carries only the level and plugged extras; idle then lets the main looper
        // deliver it before the log is read.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        RunningApp.idle();
    }

    @Test
    public void lowBatteryWarnsOnceAgainTenPointsLowerAndNetworkChangesAreLogged() throws Exception {
        SharedPrefs.savePreferencesInt(context, "daily", 8); // warning phone
        SharedPrefs.savePreferencesInt(context, "notif", 1);
        RunningApp app = RunningApp.launch();

        // At 15 % and unplugged, the first warning is logged. A drop to 14 % adds nothing, and a
        // drop to 4 % adds a second entry.
        battery(15, 0);
        assertEquals(1, entries("charging unplugged"));
        assertEquals("RT2014 Battery", shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0)
                .extras.getCharSequence("android.title").toString());
        assertTrue(app.text(android.support.design.R.id.snackbar_text).contains("charging unplugged, level 15%"));
        battery(14, 0);
        assertEquals(1, entries("charging unplugged"));
        battery(4, 0);
        assertEquals(2, entries("charging unplugged"));
        // Plugging in over USB logs a different phrase, so the unplugged count is not changed.
        battery(5, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(1, entries("charging plugged in"));

        // Network entries appear later, so waitFor polls the count instead of asserting after one
        // idle; passing -1 to Host.connect must lead to the no-internet entry.
        Host.connect(context, ConnectivityManager.TYPE_MOBILE);
        RunningApp.waitFor("the network change entry", () -> entries("Network access changed") == 1);
        Host.connect(context, -1);
        RunningApp.waitFor("the network loss entry", () -> entries("No internet access") == 1);
        app.stop();
    }
}
