/*
 * Starts the app as the launcher and the system would, and keeps the activity and service
 * controllers together. It also offers polling helpers for tests whose work runs on background
 * threads. Tests call launch after they store their settings, because the service reads them on
 * creation. They must call stop at the end, which destroys both components and clears sticky
 * events from the shared bus. waitFor and idle move Robolectric's main looper forward by hand;
 * without them, posted work and broadcasts never run.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Control.ChangeLogger;
import com.zallenor.rt2014.Service.MainService;
import com.zallenor.rt2014.UI.MainActivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as the launcher and the system would, and runs the main looper
 * while background threads (TCP, timer, AsyncTask) work.
 */
public class RunningApp {
    /**
     * Tests use these controllers to drive lifecycle steps and to reach the live activity and
     * service.
     */
    public final ActivityController<MainActivity> activity;
    public final ServiceController<MainService> service;

    private RunningApp(ActivityController<MainActivity> activity, ServiceController<MainService> service) {
        this.activity = activity;
        this.service = service;
    }

    /** MainActivity asks for MainService; the service is created from that request. */
    public static RunningApp launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton is reset before any component is built, so everything created below sees
        // the current DataHolder.
        resetSingletons();
        Host.prepare(app);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The service is built from the intent the activity started during setup, so it receives
        // exactly what the activity sent.
        Intent request = shadowOf(app).getNextStartedService();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, request).create()
                .startCommand(0, 1);
        Host.serviceRunning(app, MainService.class);
        return new RunningApp(activity, service);
    }

    /** Robolectric keeps static state between tests; the singleton must see this test's application. */
    public static void resetSingletons() throws Exception {
        Field holder = ChangeLogger.class.getDeclaredField("dataHolder");
        holder.setAccessible(true);
        // Reflection overwrites the ChangeLogger singleton's private dataHolder field with the
        // current DataHolder instance.
        holder.set(ChangeLogger.getInstance(), DataHolder.getInstance());
    }

    /** With the app in front, the system pauses the shown activity, builds and shows the one that the intent starts, then destroys the old one. */
    public RunningApp open(Intent intent) {
        // The old activity is paused before the new one is set up, and only stopped and destroyed
        // after that. The service controller is shared, so the returned object drives the same
        // service.
        activity.pause();
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity.stop().destroy();
        return new RunningApp(opened, service);
    }

    public void stop() {
        // Order is pause, stop, destroy for the activity; the service is destroyed after the
        // activity.
        activity.pause().stop().destroy();
        service.destroy();
        BusEvent.getInstance().getBus().removeAllStickyEvents();
    }

    /** The local server switched on, on a free port, as the TCP screen stores it; returns the port. */
    public static int localServerSettings() throws IOException {
        Application context = RuntimeEnvironment.getApplication();
        int port = freePort();
        // Value 1 under choose_server selects the local server; the port is stored as text.
        SharedPrefs.savePreferencesInt(context, "choose_server", 1);
        SharedPrefs.savePreferences(context, "port", String.valueOf(port));
        return port;
    }

    public static int freePort() throws IOException {
        // Binding to port 0 makes the system pick a free port; closing the socket releases it so
        // the app can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects to the app's local server once it listens. */
    public static Socket connect(int port) throws Exception {
        // The array lets the lambda pass back the socket it opened. A refused connection returns
        // false, so waitFor keeps trying until the server listens.
        Socket[] socket = new Socket[1];
        waitFor("the local server on port " + port, () -> {
            try {
                socket[0] = new Socket("127.0.0.1", port);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return socket[0];
    }

    /** Settings as "key=value" pairs, as a logger stand-in takes them. */
    public static Map<String, String> options(String... pairs) {
        Map<String, String> options = new HashMap<>();
        for (String pair : pairs)
            options.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return options;
    }

    public String text(int id) {
        // The view must exist and be a TextView, or the cast or the call throws.
        return ((TextView) activity.get().findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper 50 ms forward in simulated time, then sleeps 50 ms of
        // real time so background threads make progress. The deadline uses real time, so about 100
        // rounds fit into 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        // fail throws an AssertionError that names what was awaited.
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        // Runs only the main-looper tasks already due; the simulated clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a shown snackbar time out (it stays 2.75 s). The design library holds a snackbar that
     * waits behind another one only weakly, so a garbage collection in that wait drops it.
     */
    public static void snackbarTimeout() {
        // Three seconds is longer than the 2.75 s the snackbar is shown, so it is gone afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Titles of the bottom bar's tabs, in order. */
    public List<String> tabs() {
        // Each child of the container is one tab, and its title is read from the fixed-mode title
        // view.
        ViewGroup tabs = (ViewGroup) activity.get().findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++)
            titles.add(((TextView) tabs.getChildAt(i).findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_title)).getText().toString());
        return titles;
    }
}
