// Stand-in for Google Sign-In (a sign-in service that can't be had here): only the members this app
// calls. The account comes from what the sign-in screen returns.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
