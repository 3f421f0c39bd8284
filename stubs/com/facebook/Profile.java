// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private static Profile sCurrent;
    static final List<ProfileTracker> trackers = new ArrayList<>();
    private final String mId;
    private final String mFirstName;
    private final String mName;

    public Profile(String id, String firstName, String name) {
        mId = id;
        mFirstName = firstName;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        sCurrent = profile;
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getName() {
        return mName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.com/" + mId + "/picture?width=" + width + "&height=" + height);
    }
}
