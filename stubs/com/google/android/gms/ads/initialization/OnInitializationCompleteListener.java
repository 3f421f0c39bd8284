// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
