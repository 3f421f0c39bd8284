// Stand-in for Google Sign-In (a sign-in service that can't be had here): only the members this app
// calls. The account comes from what the sign-in screen returns.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account from the sign-in screen's result: the extras id, id_token, display_name,
     * email and photo_url. No data is a cancel; data without an id is a failure.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        String photo = data.getStringExtra("photo_url");
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra("id_token"),
                data.getStringExtra("display_name"), data.getStringExtra("email"), photo == null ? null : Uri.parse(photo)));
    }
}
