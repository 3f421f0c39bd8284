/*
 * Wraps one MAX banner view attached to the bottom of an activity's content view and passes its
 * load and display events to the IAdState listener given to init. init must run first, because it
 * creates the view. Until then isActive() is false, so show, hide and the no-argument loadAd do
 * nothing. A load goes straight to the view, or through loadAd(Context), which first asks Amazon
 * for a bid and hands the response or error to the view as a local extra parameter. mIsReady keeps
 * the banner hidden, with auto refresh stopped, until the first ad arrives; after that only show
 * and hide change its visibility.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.R;

import java.util.concurrent.TimeUnit;

import lansavan.cd.sdk.log.LogCenter;

public class BannerAdProxy extends AdBase implements MaxAdViewAdListener, IAdBehaviour {

    private MaxAdView mAdView;
    /**
     * Becomes true on the first successful load and is never reset here; while it is false, every
     * load and every load callback hides the banner.
     */
    private boolean mIsReady;
    /**
     * Set only by initWithAdaptiveBanner; it decides which height getBannerHeight reports.
     */
    private boolean mIsAdaptiveBanner;

    @Override
    public void onAdLoaded(MaxAd ad) {
        LogCenter.eTest("AppLovinSdk", "ad channel: " + ad.getNetworkName());
        // Checked before the flag is set, so only the first success hides the banner; later
        // refreshes leave whatever visibility the game chose.
        if (!mIsReady) {
            hide();
        }
        mIsReady = true;
        // a success restarts the retry backoff
        mRetryAttempt = 0;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_BANNER);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Banner ad failed to load. Retry with exponential backoff (at most 64 seconds).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler takes the Looper of the thread that delivered the failure, so the
                // retry runs there; the delay is 2 to the power min(6, attempts) seconds, for
                // example 2 s after the first failure, 8 s after the third and 64 s from the sixth
                // on.
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++mRetryAttempt))));
        // Reported at once, with a null ad because none loaded, while the retry is still waiting.
        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_BANNER);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_BANNER);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_BANNER);

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        // With no view yet, the listener is not stored anywhere, so it has to be added after init.
        if (mAdView != null) {
            mAdView.setRevenueListener(listener);
        }
    }

    @Override
    public void init(Activity activity, IAdState adStateListener) {
        mAdStateListener = adStateListener;
        // init always takes the adaptive layout, which also sets mIsAdaptiveBanner for
        // getBannerHeight.
        initWithAdaptiveBanner(activity);
    }

    @Override
    public void loadAd(Context context) {

        //Amazon
        final DTBAdRequest loader = new DTBAdRequest();
        // The Amazon slot uses the standard MAX banner size, not the adaptive size the view was
        // laid out with.
        AppLovinSdkUtils.Size adSize = MaxAdFormat.BANNER.getSize();
        final DTBAdSize bannerAdSize = new DTBAdSize(adSize.getWidth(), adSize.getHeight(), "YOUR_AMAZON_BANNER_SLOT_ID");
        loader.setSizes(bannerAdSize);
        // MAX loads in both callbacks, so a failed Amazon request still leads to a MAX load; both
        // callbacks use mAdView directly, so init must already have run.
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                mAdView.loadAd();
                // As in loadAd(), only a banner not yet loaded is hidden; one the game shows
                // stays shown.
                if (!mIsReady) {
                    hide();
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                mAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                mAdView.loadAd();
                if (!mIsReady) {
                    hide();
                }
            }
        });

    }

    @Override
    public void loadAd() {
        // Before init this does nothing, which also turns the scheduled retries into no-ops.
        if (isActive()) {
            mAdView.loadAd();
            if (!mIsReady) {
                hide();
            }
        }
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void show() {
        if (isActive()) {
            // Auto refresh runs only while the banner is visible: show starts it and hide stops
            // it.
            mAdView.setVisibility(View.VISIBLE);
            mAdView.startAutoRefresh();
        }
    }

    @Override
    public void hide() {
        if (isActive()) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    public int getBannerHeight(Activity activity) {
        // The adaptive height is in dp and is converted to pixels, matching the layout built in
        // initWithAdaptiveBanner; before init the flag is false, so the dimension resource is
        // used.
        return mIsAdaptiveBanner ? AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight()) : activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
    }

    public boolean isBannerShow() {
        // View.isShown is true only when the view and all its ancestors are visible, so a banner
        // hidden by hide() reports false.
        return null != mAdView && mAdView.isShown();
    }

    @Override
    protected boolean isActive() {
        return mAdView != null;
    }

    private void initWithAdaptiveBanner(final Activity activity) {
        mAdView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
        mAdView.setListener(this);

        // The adaptive size depends on the activity's screen width and its height is in dp, so it
        // is converted to pixels for the layout params.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        params.gravity = Gravity.BOTTOM;
        mAdView.setLayoutParams(params);
        // Asks MAX for adaptive creatives that fit the height set above.
        mAdView.setExtraParameter("adaptive_banner", "true");

        // The banner is layered over the activity's existing content view rather than placed in a
        // layout of its own.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(mAdView);
        mIsAdaptiveBanner = true;
    }

    private void initWithNormalBanner(final Activity activity) {
        mAdView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
        mAdView.setListener(this);

        // Fixed height from a dimension resource, with no gravity and no adaptive flag; this path
        // leaves mIsAdaptiveBanner as it was.
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        mAdView.setLayoutParams(params);

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.addView(mAdView);
    }

}
