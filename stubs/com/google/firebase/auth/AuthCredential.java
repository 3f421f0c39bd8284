// Stand-in for Firebase Auth (a sign-in service that can't be had here): only the members this app
// calls. The user comes from the provider account that the credential was made from.
package com.google.firebase.auth;

import android.net.Uri;

public class AuthCredential {
    final String provider;
    final String accountId;
    final String displayName;
    final String email;
    final Uri photoUrl;

    AuthCredential(String provider, String accountId, String displayName, String email, Uri photoUrl) {
        this.provider = provider;
        this.accountId = accountId;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }
}
