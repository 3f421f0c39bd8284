// Stand-in for Google Sign-In (a sign-in service that can't be had here): only the members this app
// calls. The account comes from what the sign-in screen returns.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The sign-in screen is started with the action com.google.android.gms.auth.SIGN_IN. */
public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;
    public boolean signedOut;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN")
                .putExtra("server_client_id", mOptions.serverClientId)
                .putExtra("request_email", mOptions.requestEmail);
    }

    public Task<Void> signOut() {
        signedOut = true;
        return Tasks.forResult(null);
    }
}
