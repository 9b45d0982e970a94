// Stand-in for Google Cloud Messaging (Play Services, a host app on the phone, not rebuilt):
// register() gives one random registration id per install, kept in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Ignores senderIds and makes no network call, unlike the real one, which registers with
     * Google's servers.
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("play_services", Context.MODE_PRIVATE);
        String id = prefs.getString("gcm_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("gcm_id", id).commit();
        }
        return id;
    }
}
