/*
 * Walks through the settings tab as a user would: opening menu rows, filling in each screen's
 * fields, returning with the bottom bar, and then reading what SharedPrefs stored. The menu list
 * is rebuilt after each return, so the tests look it up again instead of reusing the old ListView.
 * The first test follows the TCP screen and how returning passes changes to the service. The
 * second test covers each screen's storage keys and stores checkbox groups as sums of flags.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings menu and its screens, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The glyphs the menu shows for rows that are filled in (CHECK) and rows that still need input
     * (MARK).
     */
    private static final String CHECK = "\uf00c", MARK = "\uf12a";
    private final Application context = RuntimeEnvironment.getApplication();
    private RunningApp app;

    @Before
    public void launch() throws Exception {
        // lang 1 is stored before launch so the English titles and messages expected below apply;
        // the last test switches it to 0.
        SharedPrefs.savePreferencesInt(context, "lang", 1); // en
        app = RunningApp.launch();
    }

    @After
    public void stop() {
        app.stop();
    }

    private BottomNavigationBar bar() {
        return (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
    }

    private ListView menu() {
        // Tab 1 shows the settings menu; idle lets the screen change run before the list is looked
        // up.
        bar().selectTab(1);
        RunningApp.idle();
        return (ListView) app.activity.get().findViewById(R.id.listView);
    }

    private String mark(ListView menu, int row) {
        // A fresh row view is built from the adapter, so the mark shows the current state whether
        // or not the row is on screen.
        return ((TextView) menu.getAdapter().getView(row, null, menu).findViewById(R.id.check)).getText().toString();
    }

    /** Opens a row of the menu; returns the screen's title. */
    private String open(ListView menu, int row) {
        // The row index serves as both position and id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        RunningApp.idle();
        return app.activity.get().getSupportActionBar().getTitle().toString();
    }

    private void reply() {
        // Tab 0 acts as the return, from a screen to the menu and from the menu to the loggers.
        bar().selectTab(0);
        RunningApp.idle();
    }

    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type only fails where the result is used.
        return (T) app.activity.get().findViewById(id);
    }

    private static CharSequence error(TextInputLayout layout) {
        return layout.getError();
    }

    @Test
    public void theMenuMarksRowsAndItsReturnRestartsTheServerOnATcpChange() throws Exception {
        ListView menu = menu();
        assertEquals(9, menu.getAdapter().getCount());
        assertEquals(MARK, mark(menu, 0));  // no phone number
        assertEquals(CHECK, mark(menu, 2)); // readings
        assertEquals(MARK, mark(menu, 3));  // no server chosen
        // The snackbar asks for server settings because no server is chosen yet.
        assertEquals("Fill in the server settings", app.text(android.support.design.R.id.snackbar_text));

        int port = RunningApp.freePort();
        assertEquals("TCP server", open(menu, 3));
        SwitchCompat local = view(R.id.toggleButton_localServer), gate = view(R.id.toggleButton_gateServer);
        // The gate switch stays disabled while nobody is signed in.
        assertFalse(gate.isEnabled()); // nobody signed in
        local.setChecked(true);
        EditText portField = view(R.id.port);
        // 65536 is one more than the largest TCP port, 65535, so the field shows an error; a valid
        // port clears it to null.
        portField.setText("65536");
        assertEquals("Incorrect value", error(view(R.id.label_port_device)).toString());
        portField.setText(String.valueOf(port));
        assertNull(error(view(R.id.label_port_device)));
        EditText host = view(R.id.et_hostname1);
        host.setText("bad host!");
        assertEquals("Incorrect value", error(view(R.id.label_host)).toString());
        host.setText("127.0.0.1");
        // The fields save as they change, before any return: the host and the local choice are
        // already stored.
        assertEquals("127.0.0.1", SharedPrefs.readPreferences(context, "IP_hostname1", ""));
        assertEquals(1, SharedPrefs.readPreferencesInt(context, "choose_server", 0));

        reply(); // back to the menu, the visited rows go to the service
        menu = (ListView) view(R.id.listView);
        assertEquals(CHECK, mark(menu, 3));
        // This connect works only if the service bound its local server to the new port after the
        // return; otherwise the Socket constructor throws.
        new Socket("127.0.0.1", port).close(); // the service restarted its servers
        assertEquals("E-mail settings", open(menu, 1));
        reply(); // an e-mail change with the local server: no gate to update
        // No EventBus log entry may carry an exception, so delivering the e-mail change while the
        // local server is chosen must not throw in a subscriber.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.throwable != null));

        // The earlier snackbar must time out first, so the next one is shown and can be read
        // through the snackbar_text id.
        RunningApp.snackbarTimeout();
        reply(); // back to the loggers
        assertEquals("Measurements online", app.activity.get().getSupportActionBar().getTitle().toString());
        assertEquals("Check settings", app.text(android.support.design.R.id.snackbar_text));
        View settingsTab = ((android.view.ViewGroup) view(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container)).getChildAt(1);
        // The badge keeps showing "!" because the phone number row was never filled in this test.
        assertEquals("!", ((TextView) settingsTab.findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_badge)).getText().toString());
    }

    @Test
    public void theScreensStoreWhatIsEnteredUnderTheKeysTheServiceReads() throws Exception {
        ListView menu = menu();
        assertEquals("Phone number", open(menu, 0));
        EditText phone = view(R.id.telefon);
        phone.setText("abc");
        assertEquals("Incorrect value", error(view(R.id.telephoneNumber)).toString());
        phone.setText("+48600100200");
        reply();
        assertEquals("+48600100200", SharedPrefs.readPreferences(context, "telefony", ""));

        menu = view(R.id.listView);
        assertEquals("E-mail settings", open(menu, 1));
        EditText server = view(R.id.serw_mail), smtp = view(R.id.smtp_mail);
        // These defaults are shown before anything is typed.
        assertEquals("smtp.gmail.com", server.getText().toString());
        assertEquals("587", smtp.getText().toString());
        ((EditText) view(R.id.mail)).setText("not an address");
        assertEquals("Incorrect value", error(view(R.id.adresEmail)).toString());
        ((EditText) view(R.id.mail)).setText("rt2014@example.com");
        ((EditText) view(R.id.passw_mail)).setText("secret");
        ((CheckBox) view(R.id.checkBox_SSL)).setChecked(true);
        reply();
        assertEquals("rt2014@example.com", SharedPrefs.readPreferences(context, "mail", ""));
        assertEquals("smtp.gmail.com", SharedPrefs.readPreferences(context, "serw_mail", ""));
        // The SSL choice is stored as the text "true", not as a boolean.
        assertEquals("true", SharedPrefs.readPreferences(context, "ssl_mail", ""));

        menu = view(R.id.listView);
        assertEquals("Readings", open(menu, 2));
        ((Spinner) view(R.id.spinner_time)).setSelection(2);
        ((Spinner) view(R.id.spinner_scan)).setSelection(3);
        RunningApp.idle();
        reply();
        // The spinners store their selected position as the value.
        assertEquals(2, SharedPrefs.readPreferencesInt(context, "time", 0));
        assertEquals(3, SharedPrefs.readPreferencesInt(context, "time_scan", 0));

        menu = view(R.id.listView);
        assertEquals("Daily log", open(menu, 4));
        ((CheckBox) view(R.id.an_alarm)).setChecked(true);
        ((CheckBox) view(R.id.warning_phone)).setChecked(true);
        reply();
        // Checkbox groups are stored as a sum of flags: an_alarm counts 1 and warning_phone 8, so
        // both together give 9. PhoneWatchTest stores 8 for the phone warning alone.
        assertEquals(1 + 8, SharedPrefs.readPreferencesInt(context, "daily", 0));

        menu = view(R.id.listView);
        assertEquals("Notifications", open(menu, 5));
        ((CheckBox) view(R.id.notif_on)).setChecked(true);
        ((CheckBox) view(R.id.notif_led)).setChecked(true);
        reply();
        // notif_on counts 1 and notif_led 4, so both give 5.
        assertEquals(1 + 4, SharedPrefs.readPreferencesInt(context, "notif", 0));

        menu = view(R.id.listView);
        assertEquals("Alarms", open(menu, 6));
        ((CheckBox) view(R.id.mail_alarm)).setChecked(true);
        reply();
        // mail_alarm alone stores 2; with the 3 that PushTest stores for sms and mail, sms counts
        // 1.
        assertEquals(2, SharedPrefs.readPreferencesInt(context, "alarm", 0));

        menu = view(R.id.listView);
        // After their screens have been visited, these rows show the check mark.
        for (int row : new int[]{0, 1, 4, 5, 6})
            assertEquals("row " + row, CHECK, mark(menu, row));

        assertEquals("User", open(menu, 8));
        ((Spinner) view(R.id.spinner_settings_localize)).setSelection(0);
        RunningApp.idle();
        // Position 0 stores lang 0 and switches the app's locale to Polish at once.
        assertEquals(0, SharedPrefs.readPreferencesInt(context, "lang", 1));
        assertEquals("pl", context.getResources().getConfiguration().locale.getLanguage());
        ((SwitchCompat) view(R.id.sw_settings_user_theme)).setChecked(false); // bright
        // Turning the switch off stores 1 under saved_theme and finishes the activity, which then
        // restarts with the new theme.
        assertEquals(1, SharedPrefs.readPreferencesInt(context, "saved_theme", 0));
        assertTrue(app.activity.get().isFinishing()); // restarted with the new theme
    }
}
