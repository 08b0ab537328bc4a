/*
 * Checks the info screen: the FID and DID lines, the version line and its three tabs. It then
 * follows the chain of license dialogs opened by touching the license list, checks the Polish
 * privacy policy, and returns to the main tabs.
 */
package com.zallenor.rt2014;

import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Polls because the dialog need not be up the moment the touch or button click returns; it
     * also waits for the title to match, since an earlier dialog may still be the latest.
     */
    private static android.support.v7.app.AlertDialog licenseDialog(String header) throws Exception {
        RunningApp.waitFor("the license " + header, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && header.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString()));
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(android.support.v7.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void infoShowsTheIdsAndVersionWithLicenseAndPrivacyPolicy() throws Exception {
        SharedPrefs.savePreferencesInt(RuntimeEnvironment.getApplication(), "lang", 0); // pl
        RunningApp app = RunningApp.launch();
        shadowOf(app.activity.get()).clickMenuItem(R.id.action_info);
        RunningApp.idle();
        // Both identifiers are empty here, so the text starts with the two bare labels.
        assertTrue(app.text(R.id.tv_stopka).startsWith("FID: \nDID: "));
        // The version line pairs the version name with the running SDK level.
        assertEquals("v1.0\nSDK API: " + Build.VERSION.SDK_INT, app.text(R.id.tv_version));
        assertEquals(Arrays.asList("Back", "License", "Privacy policy"), app.tabs());

        BottomNavigationBar bar = (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
        bar.selectTab(1);
        RunningApp.idle();
        assertTrue(app.text(R.id.tv_list).contains("Font Awesome (SIL Open Font License 1.1)"));
        // A single ACTION_DOWN at (1, 1) on the list is enough to open the first license.
        app.activity.get().findViewById(R.id.tv_list).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        android.support.v7.app.AlertDialog dialog = licenseDialog("Android Support Library - Apache License 2.0");
        assertTrue(message(dialog).startsWith("Licensed under the Apache License, Version 2.0"));
        assertTrue(message(dialog).contains("compliance with the License.\nYou may obtain"));
        // Each positive button opens the next license in turn: Support Library, then Libraries,
        // then Font Awesome, which is dismissed instead.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog = licenseDialog("Libraries - Apache License 2.0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog = licenseDialog("Font Awesome - SIL Open Font License 1.1");
        assertTrue(message(dialog).contains("SIL Open Font License"));
        dialog.dismiss();

        bar.selectTab(0); // back to info
        RunningApp.idle();
        bar.selectTab(2);
        RunningApp.idle();
        String policy = app.text(R.id.tv_privacyPolice);
        // The policy text follows language 0, Polish, while the tab labels compared above are
        // English.
        assertTrue(policy, policy.startsWith("Polityka prywatności"));
        assertTrue(policy, policy.contains("dziennik zdarzeń"));
        // Tab 0 here leaves info and restores the main screen's tabs.
        bar.selectTab(0);
        RunningApp.idle();
        assertEquals(Arrays.asList("Left", "Settings", "Right"), app.tabs());
        app.stop();
    }
}
