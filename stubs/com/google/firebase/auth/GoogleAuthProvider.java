// Stand-in for Firebase Auth (a sign-in service that can't be had here): only the members this app
// calls. The user comes from the provider account that the credential was made from.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {
    /** A token that no sign-in issued gives a credential without an account, which sign-in refuses. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(idToken);
        if (account == null) {
            return new AuthCredential("google.com", null, null, null, null);
        }
        return new AuthCredential("google.com", account.getId(), account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
    }
}
