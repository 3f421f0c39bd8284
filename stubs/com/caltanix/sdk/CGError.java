// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk;

import org.json.JSONObject;

public class CGError {
    private final int mErrCode;
    private final String mErrMsg;

    public CGError(int errCode, String errMsg) {
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", mErrCode).put("message", mErrMsg).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
