// Stand-in for FirebaseInstanceId of Firebase Cloud Messaging.
// Here it stands in for the push service's registration: it gives this install one token,
// made from a random UUID on first use and kept in the app's SharedPreferences, so the same
// install always gets the same token. No server is asked. This is not the real library.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldeto.doctoreleks.AppApplication;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "stand_in_firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's token. Throws IllegalStateException before the application exists. */
    public synchronized String getToken() {
        Context context = AppApplication.getAppContext();
        if (context == null) {
            throw new IllegalStateException("no application context yet");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        // The library may return null while registration is pending; this never does.
        if (token == null) {
            token = "stand-in-" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
