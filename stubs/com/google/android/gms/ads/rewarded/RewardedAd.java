// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/** Showing reports shown, grants one reward, then reports dismissed. */
public class RewardedAd {
    private final String mAdUnitId;
    private FullScreenContentCallback mCallback;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static boolean isAdAvailable(Context context, String adUnitId) {
        return MobileAds.preloaded.containsKey(adUnitId);
    }

    public static RewardedAd pollAd(Context context, String adUnitId) {
        return isAdAvailable(context, adUnitId) ? new RewardedAd(adUnitId) : null;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /**
     * Nothing is shown, and the callbacks and one reward of amount 1, type reward, fire at once,
     * unlike AdMob, which takes the amount and type from the ad unit's settings.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (mCallback != null) {
            mCallback.onAdShowedFullScreenContent();
        }
        listener.onUserEarnedReward(new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "reward";
            }
        });
        if (mCallback != null) {
            mCallback.onAdDismissedFullScreenContent();
        }
    }
}
