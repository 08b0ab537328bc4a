/*
 * Exercises the daily log end to end. Entries written through FileSD are read back a page at a
 * time by ReadRandomFile, and the Daily log screen shows those pages, loads more on scroll, mails
 * the log through a local GreenMail SMTPS server, deletes it after confirmation and refreshes. The
 * Result_LogFile passed back into ReadRandomFile carries the read position between pages, and
 * getPosition is no longer above zero once the oldest entry is in.
 */
package com.zallenor.rt2014;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.icegreen.greenmail.util.GreenMail;
import com.zallenor.rt2014.UI.Daily.Result_LogFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jakarta.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail in this JVM
public class DailyLogTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Each call opens a fresh FileSD with the same second argument the reads use and appends one
     * entry per step, so entry n-1 is the newest.
     */
    private void write(int entries) throws Exception {
        FileSD file = new FileSD(context, false);
        for (int i = 0; i < entries; i++)
            file.WriteFile("entry " + i);
    }

    @Test
    public void entriesArePagedNewestFirstAndComeBackExactly() throws Exception {
        // 150 entries give one full page of 100 and a second page of 50.
        write(150);
        FileSD file = new FileSD(context, false);
        Result_LogFile result = file.ReadRandomFile(new Result_LogFile());
        assertEquals(100, result.adapter_item.size());
        // Newest first: the first row is entry 149 and the hundredth is entry 50, each after a
        // header ending in " *--".
        assertTrue(result.adapter_item.get(0).endsWith(" *--\nentry 149"));
        assertTrue(result.adapter_item.get(99).endsWith(" *--\nentry 50"));
        assertTrue(result.getPosition() > 0);

        // Reusing the same result continues from its stored position, appending the remaining 50
        // (entries 49 down to 0) to the same list rather than replacing it.
        file.ReadRandomFile(result);
        assertEquals(150, result.adapter_item.size());
        // The whole header is matched here: "--* ", a date and time, " *--", a newline, then the
        // entry text.
        assertTrue(result.adapter_item.get(149), result.adapter_item.get(149).matches("--\\* \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\*--\nentry 0"));
        assertFalse(result.getPosition() > 0);
    }

    @Test
    public void theDailyScreenShowsPagesDeletesRefreshesSendsAndGoesBack() throws Exception {
        GreenMail greenMail = AlarmChannelsTest.smtps();
        AlarmChannelsTest.mailSettings(context, greenMail);
        write(120);
        RunningApp app = RunningApp.launch();
        shadowOf(app.activity.get()).clickMenuItem(R.id.action_daily);
        RunningApp.idle();
        assertEquals("Daily log", app.activity.get().getSupportActionBar().getTitle().toString());
        assertEquals(java.util.Arrays.asList("Delete", "Refresh", "Send", "Back"), app.tabs());

        ListView list = (ListView) app.activity.get().findViewById(R.id.Log_listview);
        assertEquals(100, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("entry 119"));
        assertTrue(app.text(R.id.tv_log_info).endsWith("loaded 100 entries"));
        // The shadow exposes the list's scroll listener so the test can fake a scroll: first
        // visible row 90 plus 10 visible rows reaches the 100th of 100, and the idle state then
        // loads the next page, bringing the count to 120.
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 90, 10, 100);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(120, list.getAdapter().getCount());

        BottomNavigationBar bar = (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
        bar.selectTab(2); // send
        // Tab 2 mails in the background, so the test polls the SMTP server; the log travels as the
        // second body part.
        RunningApp.waitFor("the mailed log", () -> greenMail.getReceivedMessages().length == 1);
        MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
        assertTrue(parts.getBodyPart(1).getContent().toString().contains("entry 119"));

        // Tab 0 only asks; the file is removed once the dialog's positive button is pressed.
        bar.selectTab(0); // delete
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunningApp.idle();
        assertFalse(new File(context.getFilesDir(), "Files/Log.txt").exists());
        // Waits out the current snackbar so the next one's text can be read.
        RunningApp.snackbarTimeout();
        bar.selectTab(2); // send with no log: the text alone
        RunningApp.idle();
        assertEquals("No daily log", app.text(android.support.design.R.id.snackbar_text));
        RunningApp.waitFor("the text-only mail", () -> greenMail.getReceivedMessages().length == 2);
        // One body part only, against two when a log exists.
        assertEquals(1, ((MimeMultipart) greenMail.getReceivedMessages()[1].getContent()).getCount());

        write(1);
        bar.selectTab(1); // refresh
        RunningApp.idle();
        list = (ListView) app.activity.get().findViewById(R.id.Log_listview);
        // Refresh rebuilds the list from the file, which now holds the one newly written entry;
        // the ListView is looked up again before counting.
        assertEquals(1, list.getAdapter().getCount());

        bar.selectTab(3); // back
        RunningApp.idle();
        // Back restores the main screen's three tabs.
        assertEquals(java.util.Arrays.asList("Left", "Settings", "Right"), app.tabs());
        app.stop();
        greenMail.stop();
    }
}
