/*
 * Shows interstitial ads that the Google Mobile Ads SDK already holds for one fixed ad unit, and
 * reports show results and paid revenue to the IAdState listener. Nothing here loads ads. isReady
 * only asks the SDK whether an ad for the unit is available, and show takes one, attaches
 * callbacks and shows it on the UI thread. init must run first so that activityContext and the
 * listener are set.
 */
package lansavan.cd.sdk.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdProxy extends AdBase {
    public void init(Activity activity, IAdState listener) {
        activityContext = activity;
        mAdStateListener = listener;
        isLoading = false;
    }

    @Override
    public boolean isReady() {
        // Asks the SDK about the same unit id that show passes to pollAd.
        return InterstitialAd.isAdAvailable(activityContext, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
    }

    @Override
    public void show() {
        if (!isReady())
            return;
        // The ad can still be null here, so it is checked again before any callbacks are attached.
        InterstitialAd ad = InterstitialAd.pollAd(activityContext, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        if (activityContext == null || ad == null)
            return;
        // Both callbacks are attached before show runs, so the showed and failed events reach the
        // listener.
        ad.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mAdStateListener.onAdPlayResult(ad.getAdUnitId(), ad.getResponseInfo(), IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_INTERSTITIAL);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                mAdStateListener.onAdPlayResult(ad.getAdUnitId(), ad.getResponseInfo(), IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_INTERSTITIAL);
            }
        });

        // The paid listener and the show call are posted to the UI thread, so show returns before
        // the ad appears and results arrive later through the callbacks.
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        mAdStateListener.onAdRevenuePaidWithType(ad.getAdUnitId(), ad.getResponseInfo(),
                                adValue, IAdState.AdType.AD_INTERSTITIAL);
                    }
                });

                ad.show(activityContext);
            }
        });
    }

    @Override
    public void hide() {
    }
}
