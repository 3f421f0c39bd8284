// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
