// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore sInstance = new FirebaseFirestore();
    /** documents by "collection/document" */
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
