/*
 * Walks the ID list screen. ID_map turns a serial into a nine-digit ID, and the screen rejects a
 * short ID and one with wrong check digits, accepts the right one and refuses a duplicate. It then
 * shows the logger's name, updates the stored flag digit from the two check boxes and deletes the
 * entry on a confirmed long press. The id_list preference holds each entry as a flag digit
 * followed by the ID.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IdListTest {

    @Test
    public void idsAreCheckedAddedFlaggedShownAndDeleted() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Language 1 gives the English messages compared below.
        SharedPrefs.savePreferencesInt(context, "lang", 1);
        RunningApp app = RunningApp.launch();
        ID_map map = new ID_map(context);
        String id = map.Save_ID("RT0123456789A", "Cold"); // as the service does for a connected logger
        // Keeps the first seven digits and picks "00" or "01" so the last two never match the real
        // check digits: an ID ending in 00 gets 01, any other gets 00.
        String wrongCheck = id.substring(0, 7) + (id.endsWith("00") ? "01" : "00");

        ((BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer)).selectTab(1);
        RunningApp.idle();
        ListView menu = (ListView) app.activity.get().findViewById(R.id.listView);
        // Row 7 of the settings menu opens the ID screen.
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        RunningApp.idle();
        EditText field = (EditText) app.activity.get().findViewById(R.id.edTxt_ID);
        TextInputLayout label = (TextInputLayout) app.activity.get().findViewById(R.id.label_edTxt_ID);
        View add = app.activity.get().findViewById(R.id.bt_IDadd);

        // Eight digits are too short.
        field.setText(id.substring(0, 8));
        add.performClick();
        assertEquals("Incorrect ID", label.getError().toString());
        field.setText(wrongCheck);
        add.performClick();
        assertEquals("Incorrect ID", label.getError().toString());
        // Cleared so that assertNull below sees only what the accepted add leaves.
        label.setError(null);
        field.setText(id);
        add.performClick();
        assertNull(label.getError());
        // A new ID is stored with flag 0, neither active nor alarm.
        assertEquals("0" + id, SharedPrefs.readPreferences(context, "id_list", ""));
        field.setText(id);
        add.performClick();
        assertEquals("ID already on the list", label.getError().toString());

        ListView ids = (ListView) app.activity.get().findViewById(R.id.listView_ID);
        assertEquals(1, ids.getAdapter().getCount());
        RunningApp.idle();
        // Measuring and laying out at 720 by 1000 makes the ListView create its row views, so
        // getChildAt(0) returns the row.
        ids.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        ids.layout(0, 0, 720, 1000);
        View row = ids.getChildAt(0);
        assertEquals("Cold", ((TextView) row.findViewById(R.id.tv_serial)).getText().toString());
        ((CheckBox) row.findViewById(R.id.checkBox_active)).setChecked(true);
        // Checking active sets flag 1; adding alarm raises it to 3.
        assertEquals("1" + id, SharedPrefs.readPreferences(context, "id_list", ""));
        ((CheckBox) row.findViewById(R.id.check_alarm)).setChecked(true);
        assertEquals("3" + id, SharedPrefs.readPreferences(context, "id_list", ""));

        RunningApp.snackbarTimeout(); // "ID added"
        row.performClick();
        RunningApp.idle();
        // A click on the row shows the logger's serial.
        assertEquals("RT0123456789A", app.text(android.support.design.R.id.snackbar_text));

        row.performLongClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press dialog names the logger; confirming removes the entry and leaves the
        // preference empty.
        assertEquals("Cold", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle();
        assertEquals(0, ids.getAdapter().getCount());
        assertEquals("", SharedPrefs.readPreferences(context, "id_list", ""));
        app.stop();
    }
}
