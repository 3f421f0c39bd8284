// Stand-in for the Facebook SDK (a sign-in and app-events service that can't be had here): only
// the members this app calls. The account comes from what the login screen returns.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
