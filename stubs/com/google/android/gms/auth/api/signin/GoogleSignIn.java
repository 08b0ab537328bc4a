/*
 * Google's library has no static signIn(Context); there, sign-in goes through a GoogleSignInClient
 * and an account-picker activity, while this method returns at once with no network or UI.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google sign-in (sign-in services are not rebuilt): it signs in with the phone's
 * first Google account (AccountManager, type com.google), as the account picker would pick it.
 * The name is the part of the address before "@", and the user id is derived from the address.
 * The account's photo is a plain placeholder, one solid colour, written once into the app's files
 * and given by its file: address. With no Google account on the phone the sign-in fails.
 */
public class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount signIn(Context context) throws IOException {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0)
            throw new IOException("no Google account on this phone");
        String email = accounts[0].name;
        String id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes("UTF-8")).toString().replace("-", "");
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        File photo = new File(context.getFilesDir(), "google_account_photo.jpg");
        if (!photo.exists()) {
            Bitmap placeholder = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(0xFF3F51B5);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                placeholder.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return new GoogleSignInAccount(id, name, email, Uri.fromFile(photo));
    }
}
