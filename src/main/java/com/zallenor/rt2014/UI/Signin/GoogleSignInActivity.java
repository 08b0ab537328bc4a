/*
 * Toggles the Google account kept in shared preferences, then closes. A true fire_account_auth
 * flag leads to sign-out, which clears all five keys. Otherwise it signs in, saves name, email,
 * picture URL, id and the flag, and starts a background download of the picture. A sign-in
 * IOException only shows a toast.
 */
package com.zallenor.rt2014.UI.Signin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zallenor.rt2014.Common.Constants;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Opened by the user screen's button: signs out when a user is signed in, otherwise signs in with
 * Google, stores the user under the keys MainService.odczUst reads and saves the account's picture
 * for the drawer header. It finishes either way.
 */
public class GoogleSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that the activity is built with it.
        Utils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        if (SharedPrefs.readPreferences(this, "fire_account_auth", false)) {
            // The flag is cleared along with the data, so the next launch takes the sign-in
            // branch.
            for (String key : new String[]{"g_name", "g_email", "g_url_pic", "fireBase_uid", "fire_account_auth"})
                SharedPrefs.clearPreferences(this, key);
        } else {
            try {
                // An IOException here skips every save below, so a failed sign-in stores nothing.
                GoogleSignInAccount account = GoogleSignIn.signIn(this);
                SharedPrefs.savePreferences(this, "g_name", account.getDisplayName());
                SharedPrefs.savePreferences(this, "g_email", account.getEmail());
                // A missing photo URL is stored as an empty string, and no download starts.
                SharedPrefs.savePreferences(this, "g_url_pic", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
                SharedPrefs.savePreferences(this, "fireBase_uid", account.getId());
                SharedPrefs.savePreferences(this, "fire_account_auth", true);
                // The file name is the account id, the same value stored as fireBase_uid, placed
                // inside Constants.FILES.dir.
                if (account.getPhotoUrl() != null)
                    new SavePicture().execute(account.getPhotoUrl().toString(), Constants.FILES.dir + account.getId() + ".jpg");
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.signin_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Reached on every path, including failure, so the activity never stays on screen. The
        // static download task keeps running after finish.
        finish();
    }

    /** Downloads the account's picture into the file that the drawer header shows. */
    private static class SavePicture extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... picture) {
            // The result of mkdirs is ignored; if the folder is still missing, FileOutputStream
            // below fails with an IOException, which is only logged.
            new File(Constants.FILES.dir).mkdirs();
            // picture[0] is the URL and picture[1] the target path. try-with-resources closes both
            // streams even when the copy fails.
            try (InputStream in = new URL(picture[0]).openStream(); OutputStream out = new FileOutputStream(picture[1])) {
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) > 0; )
                    out.write(buffer, 0, read);
            } catch (IOException e) {
                Log.i("GoogleSignIn", "no picture " + e);
            }
            return null;
        }
    }
}
