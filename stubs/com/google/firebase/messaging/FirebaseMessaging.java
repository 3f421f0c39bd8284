// Stand-in for Firebase (its servers can't be had here): only the members this app calls.
// It records what it was sent so a run or a test can read it back.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** The registration token is made once per install and kept. */
public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public Task<String> getToken() {
        try {
            Context app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            android.content.SharedPreferences prefs = app.getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
