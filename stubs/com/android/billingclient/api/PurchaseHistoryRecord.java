// Stand-in for the Play Billing Library (a billing service, not served here): only the members this
// app calls. It answers unpaid: no owned purchases, no history, and a purchase flow ends cancelled.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase mPurchase;

    PurchaseHistoryRecord(Purchase purchase) {
        mPurchase = purchase;
    }

    public List<String> getProducts() {
        return mPurchase.getProducts();
    }

    public String getOriginalJson() {
        return mPurchase.getOriginalJson();
    }

    public String getPurchaseToken() {
        return mPurchase.getPurchaseToken();
    }
}
