// Stand-in for the Play Billing Library (a billing service, not served here): only the members this
// app calls. It answers unpaid: no owned purchases, no history, and a purchase flow ends cancelled.
package com.android.billingclient.api;

public class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
