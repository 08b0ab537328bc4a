/*
 * Keeps the app's push registration token. registerIfNeeded returns a token stored in private
 * preferences at once. Otherwise it asks for one on a background thread, stores it, and reports to
 * the handler once the task ends.
 */
package com.zallenor.rt2014.GCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets the push token once and keeps it as "registration_id" in the preferences named after the
 * package, where MainService.getRegistrationId reads it.
 */
public class GCMClientManager {
    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";
    private final Context context;

    public static abstract class RegistrationCompletedHandler {
        /**
         * isNewRegistration is true only when the token was just obtained, and false when it came
         * from preferences.
         */
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            Log.e(TAG, "push registration failed: " + ex);
        }
    }

    public GCMClientManager(Context context) {
        this.context = context;
    }

    /**
     * A stored token is handed back at once; otherwise one is asked for in the background, stored
     * and handed back on the main thread.
     */
    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        // The empty default means that a missing key and a stored empty string both lead to a new
        // request.
        String regId = getPreferences().getString(PROPERTY_REG_ID, "");
        if (!regId.isEmpty()) {
            handler.onSuccess(regId, false);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A blocking network call, which is why it runs in doInBackground.
                    String token = GoogleCloudMessaging.getInstance(context).register(context.getPackageName());
                    // commit writes synchronously, which is acceptable because this already runs
                    // off the main thread.
                    getPreferences().edit().putString(PROPERTY_REG_ID, token).commit();
                    return token;
                } catch (IOException e) {
                    // Only IOException is caught. Its message is kept for onPostExecute, which
                    // treats a null token as failure.
                    error = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                if (token != null)
                    handler.onSuccess(token, true);
                else
                    handler.onFailure(error);
            }
        }.execute();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
