/*
 * Drives one MAX interstitial held in static fields, so every instance of this class shares the
 * same ad and the same first-load flag. init creates the ad and stores the IAdState listener, and
 * load, show and hide then act on that ad and report to the listener. Only the first
 * loadAd(Context) call asks Amazon for a bid and hands the response or error to MAX; later calls
 * load MAX directly. After an ad closes or fails to display, the next one is loaded at once, and
 * failed loads retry with a growing delay.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class InterstitialAdProxy extends AdBase implements MaxAdListener, IAdBehaviour {
    /**
     * Static: init on any instance replaces the ad for all of them, and hide on any instance
     * clears it for all.
     */
    private static MaxInterstitialAd mInterstitialAd;
    /**
     * Set to false by the first loadAd(Context) and never reset here, so the Amazon request
     * happens once across all instances.
     */
    private static boolean isFirstLoad = true;

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
        // Reset retry attempt
        mRetryAttempt = 0;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Interstitial ad failed to load. Retry with exponential backoff (at most 64 seconds).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay is 2 to the power min(6, attempts) seconds: 2 s after the first
                // failure, 16 s after the fourth and 64 s from the sixth on; onAdLoaded sets the
                // count back to 0.
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++mRetryAttempt))));
        // Reported right away with a null ad while the retry waits.
        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        loadAd(); // Interstitial ad is hidden. Pre-load the next ad
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        loadAd(); // Interstitial ad failed to display. Load the next ad
        // The reload starts before the failure is reported; its result reaches the listener later
        // through onAdLoaded or onAdLoadFailed.
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_INTERSTITIAL);
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setRevenueListener(listener);
        }
    }

    @Override
    public void init(Activity activity, IAdState adStateListener) {
        mInterstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        mInterstitialAd.setListener(this);
        mAdStateListener = adStateListener;
    }

    @Override
    public void loadAd(Context context) {
        // The else branch and both Amazon callbacks use mInterstitialAd without a null check, so
        // init must have run.
        if (isFirstLoad) {
            isFirstLoad = false;
            final DTBAdRequest loader = new DTBAdRequest();
            final DTBAdSize bannerAdSize = new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_INTERSTITIAL_SLOT_ID");
            loader.setSizes(bannerAdSize);
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                    // MAX loads whether Amazon succeeded or not; on failure the error is passed in
                    // place of a response.
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    mInterstitialAd.loadAd();
                }

                @Override
                public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    mInterstitialAd.loadAd();
                }
            });
        }else {
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public void loadAd() {
        if (isActive()) {
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public boolean isReady() {
        if (isActive()) {
            // Readiness comes from MAX itself rather than from a flag kept here.
            return mInterstitialAd.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void show() {
        if (isActive()) {
            mInterstitialAd.showAd();
            // AD_PLAY_TRIGGER goes out with a null ad as soon as showAd is called, before
            // onAdDisplayed or onAdDisplayFailed report the outcome.
            mAdStateListener.onAdPlayResult(null, IAdState.AdPlayState.AD_PLAY_TRIGGER, IAdState.AdType.AD_INTERSTITIAL);
        }
    }

    @Override
    public void hide() {
        if (isActive()) {
            // destroy() releases the shared instance and the field lets go of it, so isActive()
            // is false until init makes a new one.
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    protected boolean isActive() {
        return mInterstitialAd != null;
    }
}
