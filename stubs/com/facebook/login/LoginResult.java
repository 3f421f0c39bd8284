// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
