/*
 * Stand-in for the Google Play services class GoogleCloudMessaging. register() makes a
 * registration id on the device (a random UUID-based token), kept in SharedPreferences so repeated
 * calls for the same sender ids answer the same; getMessageType reads the intent's "message_type"
 * extra, a plain message ("gcm") when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
        String key = "regid:" + TextUtils.join(",", senderIds);
        String regId = prefs.getString(key, null);
        if (regId == null) {
            regId = "standin-" + UUID.randomUUID();
            if (!prefs.edit().putString(key, regId).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return regId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
