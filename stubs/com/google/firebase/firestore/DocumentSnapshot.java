// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> mData;

    DocumentSnapshot(Map<String, Object> data) {
        mData = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return mData != null;
    }

    /** A copy of the fields; null for a missing document. */
    public Map<String, Object> getData() {
        return mData == null ? null : new HashMap<>(mData);
    }

    public Object get(String field) {
        return mData == null ? null : mData.get(field);
    }
}
