// Stand-in for Firebase Auth (a sign-in service that can't be had here): only the members this app
// calls. The user comes from the provider account that the credential was made from.
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String token) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (current == null || !current.getToken().equals(token) || profile == null) {
            return new AuthCredential("facebook.com", null, null, null, null);
        }
        return new AuthCredential("facebook.com", profile.getId(), profile.getName(), null, profile.getProfilePictureUri(100, 100));
    }
}
