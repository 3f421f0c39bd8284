// Stand-in for the Play Billing Library (a billing service, not served here): only the members this
// app calls. It answers unpaid: no owned purchases, no history, and a purchase flow ends cancelled.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
