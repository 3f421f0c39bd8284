// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.payment.googleiab;

public class GooglePlayIAPData {
    public String purchaseInfo;
    public String signature;
    public String amount;
    public String currencyCode;
}
