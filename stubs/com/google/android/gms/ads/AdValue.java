// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads;

public class AdValue {
    private final long mValueMicros;
    private final String mCurrencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
