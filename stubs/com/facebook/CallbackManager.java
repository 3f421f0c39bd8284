// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Takes the login screen's result: RESULT_OK with the extras access_token, user_id, first_name and
 * name signs in; RESULT_CANCELED cancels; anything else is an error.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            String userId = data.getStringExtra("user_id");
            AccessToken.setCurrentAccessToken(new AccessToken(token, userId));
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("first_name"), data.getStringExtra("name")));
            loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed, result " + resultCode));
        }
        return true;
    }
}
