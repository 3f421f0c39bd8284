// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.payment.googleiab;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CGGoogleiabHelper {
    private static CGGoogleiabHelper sInstance;
    public final List<GooglePlayIAPData> reports = new ArrayList<>();

    public static synchronized CGGoogleiabHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CGGoogleiabHelper();
        }
        return sInstance;
    }

    public void paymentServerApi(GooglePlayIAPData data) {
        reports.add(data);
        Log.i("CGGoogleiab", "payment " + data.purchaseInfo + " " + data.amount + " " + data.currencyCode);
    }
}
