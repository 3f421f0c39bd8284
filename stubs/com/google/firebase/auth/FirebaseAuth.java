// Stand-in for Firebase Auth (a sign-in service that can't be had here): only the members this app
// calls. The user comes from the provider account that the credential was made from.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The uid is fixed for one provider account, so signing in again gives the same user. */
public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.accountId == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        String key = credential.provider + ":" + credential.accountId;
        String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        mCurrentUser = new FirebaseUser(uid, credential);
        return Tasks.forResult(new AuthResult(mCurrentUser));
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
