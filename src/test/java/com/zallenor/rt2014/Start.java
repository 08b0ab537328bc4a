/*
 * Runs the launcher activity and MainService under Robolectric for a set time, configured from
 * system properties, then saves a screenshot and prints the last SMS and the notifications.
 * Preferences are committed and Host.prepare is called before the activity is built. The service
 * is built from the start request that the activity recorded. The optional sign-in runs once the
 * service has started.
 */
package com.zallenor.rt2014;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric (the host) and does the host's part. Excluded from the
 * default test run; started with
 * mvn -q test -Dtest=Start -Dstart.settings="key=value ..." -Dstart.seconds=20 -Dstart.screenshot=/tmp/rt2014.png
 * and, optionally, -Dstart.account=name@gmail.com: a Google account on the phone, with which the
 * start then signs in as a user would (settings tab, user row, sign-in button, back twice).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /** Preferences the settings screens store as ints; fire_account_auth is a boolean, the rest are strings. */
    private static final List<String> INT_KEYS = Arrays.asList("choose_server", "Ip_checked", "time", "time_scan",
            "daily", "notif", "alarm", "checked_gcm", "lang", "saved_theme");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences("ustawienia", Application.MODE_PRIVATE).edit();
        // An unset property gives one empty token, which has no '=' and is skipped; "lang=1
        // fire_account_auth=true" stores int 1 and boolean true, and any other key is stored as a
        // string.
        for (String pair : System.getProperty("start.settings", "").trim().split("\\s+")) {
            if (!pair.contains("="))
                continue;
            // Splits at the first '=', so "a=b=c" gives key a and value b=c.
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // A non-numeric value for an int key makes parseInt throw, and the run stops.
            if (INT_KEYS.contains(key))
                editor.putInt(key, Integer.parseInt(value));
            else if (key.equals("fire_account_auth"))
                editor.putBoolean(key, Boolean.parseBoolean(value));
            else
                editor.putString(key, value);
        }
        // commit writes before it returns, so the activity built below reads these values.
        editor.commit();
        Host.prepare(app);
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty())
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));

        // The launcher class comes from the manifest's launch intent; with no launch intent this
        // is null and the run stops.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

        // Robolectric records startService without running it, so the requested service is built
        // here and given one start command with flags 0 and start id 1.
        Intent startRequest = shadowOf(app).getNextStartedService();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, startRequest).create()
                .startCommand(0, 1);
        Host.serviceRunning(app, MainService.class);
        if (!account.isEmpty())
            signIn(app, activity);

        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "20"));
        while (System.currentTimeMillis() < end) {
            // Each pass runs 50 ms of the paused main looper's work, then sleeps 50 ms so other
            // threads can progress; the default of 20 s gives at most 400 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        // The Config qualifiers set 360x640 dp at xhdpi, which is 2 px per dp, so a full-screen
        // window is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.screenshot", "rt2014.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // what the phone shows: the last SMS sent and the notifications in the status bar
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Only multipart sends are recorded here, so single-part texts are not reported; null
        // means that no multipart text was sent.
        if (sms != null)
            System.out.println("phone: last SMS to " + sms.getDestinationAddress() + ": " + String.join("", sms.getParts()).replace('\n', ' '));
        // Prefers the big text and falls back to the plain text; with neither, String.valueOf
        // prints null.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("phone: notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT, n.extras.getCharSequence(Notification.EXTRA_TEXT))).replace('\n', ' '));
        service.destroy();
    }

    /** The user's part: the settings tab, the user row, the sign-in button, then back through the settings menu. */
    private static void signIn(Application app, Activity activity) {
        BottomNavigationBar bar = (BottomNavigationBar) activity.findViewById(R.id.content_frame_footer);
        bar.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) activity.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bt_user_sign).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        // Robolectric only records the start, so the sign-in activity is built here; its setup
        // performs the sign-in.
        Robolectric.buildActivity(com.zallenor.rt2014.UI.Signin.GoogleSignInActivity.class, signIn).setup();
        bar.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        bar.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
