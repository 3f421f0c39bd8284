// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/** Showing reports shown, then dismissed. */
public class InterstitialAd {
    /** the ad unit id of each ad shown */
    public static final List<String> shown = new ArrayList<>();
    private final String mAdUnitId;
    private FullScreenContentCallback mCallback;

    private InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static boolean isAdAvailable(Context context, String adUnitId) {
        return MobileAds.preloaded.containsKey(adUnitId);
    }

    public static InterstitialAd pollAd(Context context, String adUnitId) {
        return isAdAvailable(context, adUnitId) ? new InterstitialAd(adUnitId) : null;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /**
     * Ignored, unlike AdMob, which reports paid events.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /**
     * Nothing is displayed and both callbacks fire at once, unlike AdMob, which reports dismissal
     * when the user closes the ad.
     */
    public void show(Activity activity) {
        shown.add(mAdUnitId);
        if (mCallback != null) {
            mCallback.onAdShowedFullScreenContent();
            mCallback.onAdDismissedFullScreenContent();
        }
    }
}
