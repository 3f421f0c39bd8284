// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore mStore;
    private final String mPath;

    CollectionReference(FirebaseFirestore store, String path) {
        mStore = store;
        mPath = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mStore, mPath + "/" + documentPath);
    }
}
