// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.marketing.adjust;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CGAdjustHelper {
    private static CGAdjustHelper sInstance;
    public final List<String> trackedEvents = new ArrayList<>();
    private final String mAdid = UUID.randomUUID().toString().replace("-", "");

    public interface RequestADIDCallback {
        void onRequestADID(String adid);
    }

    public static synchronized CGAdjustHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CGAdjustHelper();
        }
        return sInstance;
    }

    public void requestAdjustId(RequestADIDCallback callback) {
        callback.onRequestADID(mAdid);
    }

    public void adjustTrackEvent(String token) {
        trackedEvents.add(token);
        android.util.Log.i("CGAdjust", "trackEvent " + token);
    }
}
