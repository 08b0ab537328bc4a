/*
 * Drives Google sign-in through the app's own screens under Robolectric. The first test adds a
 * com.google account, signs in from the user screen and checks the stored profile, the copied
 * picture and the drawer header, then signs out. The second starts the sign-in activity with no
 * account and checks the failure toast. After each UI step the main looper is idled before views
 * are looked up again.
 */
package com.zallenor.rt2014;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.zallenor.rt2014.Common.Constants;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.UI.Signin.GoogleSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /** The user screen, as a user reaches it: settings tab, user row. */
    private static Button openUserScreen(RunningApp app) {
        ((BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer)).selectTab(1);
        RunningApp.idle();
        ListView rows = (ListView) app.activity.get().findViewById(R.id.listView);
        // Clicks row 8, the user row, through a freshly built view that is not attached; the
        // position and the id are both 8.
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 8);
        RunningApp.idle();
        return (Button) app.activity.get().findViewById(R.id.bt_user_sign);
    }

    /** The button opens the sign-in activity, which the system then starts. */
    private static void press(Button button) {
        button.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the click started nothing, started is null and this line fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(GoogleSignInActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built here from the recorded
        // intent; its setup performs the sign-in or sign-out that the next checks read.
        Robolectric.buildActivity(GoogleSignInActivity.class, started).setup();
    }

    @Test
    public void signingInStoresTheGoogleUserAndSigningOutClearsIt() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // com.google is the only account type GoogleSignIn.signIn reads; the expected g_name is
        // the part of the address before the at sign.
        shadowOf(AccountManager.get(context)).addAccount(new Account("anna.nowak@gmail.com", "com.google"));
        SharedPrefs.savePreferencesInt(context, "lang", 1); // en
        RunningApp app = RunningApp.launch();
        Button button = openUserScreen(app);
        assertEquals("Sign in", button.getText().toString());
        press(button);
        assertTrue(SharedPrefs.readPreferences(context, "fire_account_auth", false));
        assertEquals("anna.nowak", SharedPrefs.readPreferences(context, "g_name", ""));
        assertEquals("anna.nowak@gmail.com", SharedPrefs.readPreferences(context, "g_email", ""));
        // GoogleSignIn's id is a name-based UUID with its four dashes removed, which is 32 hex
        // characters, so any stored id passes this check.
        assertTrue(SharedPrefs.readPreferences(context, "fireBase_uid", "").length() > 10);
        File photo = new File(android.net.Uri.parse(SharedPrefs.readPreferences(context, "g_url_pic", "")).getPath());
        File saved = new File(Constants.FILES.dir + SharedPrefs.readPreferences(context, "fireBase_uid", "") + ".jpg");
        // Polls, since the copy may still be in progress; equal lengths show that the whole file
        // was copied.
        RunningApp.waitFor("the saved picture", () -> saved.length() > 0 && saved.length() == photo.length());

        // back through the settings menu: the service reads the user, the drawer shows it
        BottomNavigationBar bar = (BottomNavigationBar) app.activity.get().findViewById(R.id.content_frame_footer);
        bar.selectTab(0);
        RunningApp.idle();
        bar.selectTab(0);
        RunningApp.idle();
        app.activity.get().updateDrawer();
        assertEquals("anna.nowak", app.text(R.id.tv_leftdrawheader_name));
        ImageView picture = (ImageView) app.activity.get().findViewById(R.id.icon_nav_header);
        // (48,48) is the centre of the 96x96 one-colour placeholder, so a rescaled copy still
        // matches at that point.
        assertEquals(BitmapFactory.decodeFile(photo.getPath()).getPixel(48, 48), ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(48, 48));

        button = openUserScreen(app);
        assertEquals("Sign out", button.getText().toString());
        press(button);
        assertFalse(SharedPrefs.readPreferences(context, "fire_account_auth", false));
        // The default is also empty, so a removed key and a blanked key both pass.
        assertEquals("", SharedPrefs.readPreferences(context, "g_email", ""));
        app.stop();
    }

    @Test
    public void withoutAGoogleAccountTheSignInFailsAndSaysSo() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(GoogleSignInActivity.class).setup();
        // The text after the prefix is the message of the IOException that GoogleSignIn.signIn
        // throws when there is no com.google account.
        assertEquals("Sign-in failed: no Google account on this phone", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.readPreferences(context, "fire_account_auth", false));
    }
}
