// Stand-in for Google Sign-In (a sign-in service that can't be had here): only the members this app
// calls. The account comes from what the sign-in screen returns.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    /** accounts by the id token the sign-in screen issued, as the auth server would verify them */
    private static final Map<String, GoogleSignInAccount> sByIdToken = new HashMap<>();
    private final String mId;
    private final String mIdToken;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, String email, Uri photoUrl) {
        mId = id;
        mIdToken = idToken;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
        if (idToken != null) {
            sByIdToken.put(idToken, this);
        }
    }

    public static GoogleSignInAccount forIdToken(String idToken) {
        return sByIdToken.get(idToken);
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
