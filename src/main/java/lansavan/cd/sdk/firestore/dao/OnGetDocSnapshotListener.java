/*
 * Callback that receives a single Firestore document snapshot.
 */
package lansavan.cd.sdk.firestore.dao;

import com.google.firebase.firestore.DocumentSnapshot;

public interface OnGetDocSnapshotListener {
    void getDocSnapshotListener(DocumentSnapshot documentSnapshot);
}
