/*
 * register makes no network call here, unlike the library's, which blocks until the messaging
 * service answers.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for the push-token service of Google Cloud Messaging (play-services-gcm is not
 * served): each registration gets a new random token for the sender, as a new registration with
 * the service would. An empty sender is refused.
 */
public class GoogleCloudMessaging {
    private static final SecureRandom random = new SecureRandom();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return senderIds[0].hashCode() + ":" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
