// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore mStore;
    private final String mPath;

    DocumentReference(FirebaseFirestore store, String path) {
        mStore = store;
        mPath = path;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (mStore) {
            return Tasks.forResult(new DocumentSnapshot(mStore.documents.get(mPath)));
        }
    }

    /** Without merge the document is replaced; with merge the fields are merged into it, maps deeply. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (mStore) {
            Map<String, Object> doc = mStore.documents.get(mPath);
            if (doc == null || !options.merge) {
                doc = new HashMap<>();
                mStore.documents.put(mPath, doc);
            }
            merge(doc, data, Timestamp.now());
            return Tasks.forResult(null);
        }
    }

    /** Sets the given fields of an existing document; fails on a missing one. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (mStore) {
            Map<String, Object> doc = mStore.documents.get(mPath);
            if (doc == null) {
                return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + mPath));
            }
            Timestamp now = Timestamp.now();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                doc.put(entry.getKey(), resolve(entry.getValue(), now));
            }
            return Tasks.forResult(null);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> data, Timestamp now) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = target.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue(), now);
            } else {
                target.put(entry.getKey(), resolve(entry.getValue(), now));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Timestamp now) {
        if (value == FieldValue.serverTimestamp()) {
            return now;
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), resolve(entry.getValue(), now));
            }
            return copy;
        }
        return value;
    }
}
