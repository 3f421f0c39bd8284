// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** "name params" of each event logged */
    public static final List<String> events = new ArrayList<>();
    public static String userId;
    public static boolean activated;

    public static void activateApp(Application application) {
        activated = true;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        String text = name + " " + (params == null ? "{}" : params.toString());
        synchronized (events) {
            events.add(text);
        }
        Log.i("AppEventsLogger", "logEvent " + text);
    }
}
