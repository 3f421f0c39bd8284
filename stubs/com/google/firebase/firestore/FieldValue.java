// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

/** A value a write replaces: serverTimestamp() becomes the time of the write. */
public class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
