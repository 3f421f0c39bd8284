// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.marketing.thinkinggame;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CGThinkinggameHelper {
    private static CGThinkinggameHelper sInstance;
    /** "event name: properties" of each trace */
    public final List<String> traces = new ArrayList<>();
    /** "type: properties" of each user property call */
    public final List<String> userSets = new ArrayList<>();
    private final String mDistinctId = UUID.randomUUID().toString();

    public enum SetUserType {
        USER_SET,
        USER_SETONCE,
        USER_ADD
    }

    public static synchronized CGThinkinggameHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CGThinkinggameHelper();
        }
        return sInstance;
    }

    public synchronized void TGTrace(String eventName, JSONObject properties) {
        traces.add(eventName + ": " + properties);
        Log.i("CGThinkinggame", "trace " + eventName + ": " + properties);
    }

    public synchronized void TGUserSet(JSONObject properties, SetUserType type) {
        userSets.add(type + ": " + properties);
        Log.i("CGThinkinggame", type + ": " + properties);
    }

    public String getDistinctId() {
        return mDistinctId;
    }
}
