// Stand-in for Cloud Firestore (a server that can't be had here): a small in-memory document store
// with only the members this app calls; it answers through play-services-tasks Tasks.
package com.google.firebase;

public class Timestamp {
    private final long mSeconds;
    private final int mNanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        mSeconds = seconds;
        mNanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long millis = System.currentTimeMillis();
        return new Timestamp(Math.floorDiv(millis, 1000), (int) Math.floorMod(millis, 1000) * 1000000);
    }

    public long getSeconds() {
        return mSeconds;
    }

    public int getNanoseconds() {
        return mNanoseconds;
    }
}
