// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.account;

public class CGSessionBase {
    private final String mFpid;

    public CGSessionBase(String fpid) {
        mFpid = fpid;
    }

    public String getFpid() {
        return mFpid;
    }
}
