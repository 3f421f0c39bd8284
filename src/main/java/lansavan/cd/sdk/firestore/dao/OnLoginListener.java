/*
 * Callback that receives a Firebase user and a reason string.
 */
package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.auth.FirebaseUser;

public interface OnLoginListener {
    void onLogin(FirebaseUser firebaseUser, String reason);
}
