// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.internal;

public class UserInfo {
    public String[] fields = new String[0];
    public boolean flag;

    public void update(String a, String fpid, String c, String d, String e, boolean flag) {
        this.fields = new String[]{a, fpid, c, d, e};
        this.flag = flag;
    }
}
