/*
 * Robolectric test of a full app launch with daily bit 4 set. The service must run in the
 * foreground with notification 101, the activity must show the logger screen and its three tabs,
 * and a start entry must reach the daily log. After recreation the header fragment comes back, and
 * choosing the info menu item replaces it with a footer starting FID: .
 */
package com.zallenor.rt2014;

import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchRunsTheServiceInForegroundShowsTheLoggerScreenAndLogsTheStart() throws Exception {
        SharedPrefs.savePreferencesInt(RuntimeEnvironment.getApplication(), "daily", 4); // "start app"
        RunningApp app = RunningApp.launch();

        assertEquals(101, shadowOf(app.service.get()).getLastForegroundNotificationId());
        assertEquals("Measurements online", app.activity.get().getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Left", "Settings", "Right"), app.tabs());

        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Files/Log.txt");
        // Polled, because the log entry may be written after launch returns.
        RunningApp.waitFor("the start entry", () -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("start app"));

        // recreated by the system (a configuration change): the logger screen comes back, and the
        // menu's info screen replaces it
        app.activity.recreate();
        // idle lets the pending fragment transactions run before the fragment manager is queried.
        RunningApp.idle();
        assertNotNull(app.activity.get().getFragmentManager().findFragmentByTag("header"));
        shadowOf(app.activity.get()).clickMenuItem(R.id.action_info);
        RunningApp.idle();
        assertNull(app.activity.get().getFragmentManager().findFragmentByTag("header"));
        assertTrue(app.text(R.id.tv_stopka).startsWith("FID: "));
        app.stop();
    }
}
