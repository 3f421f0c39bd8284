// Stand-in for Firebase Auth (a sign-in service that can't be had here): only the members this app
// calls. The user comes from the provider account that the credential was made from.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String mUid;
    private final AuthCredential mCredential;

    FirebaseUser(String uid, AuthCredential credential) {
        mUid = uid;
        mCredential = credential;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mCredential.displayName;
    }

    public String getEmail() {
        return mCredential.email;
    }

    public Uri getPhotoUrl() {
        return mCredential.photoUrl;
    }

    public String getProviderId() {
        return "firebase";
    }
}
