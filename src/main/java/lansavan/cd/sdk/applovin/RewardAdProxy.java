/*
 * Drives a MAX rewarded ad, obtained from MaxRewardedAd.getInstance for one ad unit, and relays
 * its events to the IAdState listener passed to init. Load results, display results and the reward
 * grant each become a listener call tagged AD_REWARD_VIDEO. Closing an ad preloads the next one,
 * and failed loads retry with a growing delay. Unlike the interstitial, the ad is held in an
 * instance field, so each proxy keeps its own reference.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class RewardAdProxy extends AdBase implements MaxRewardedAdListener, IAdBehaviour {

    /**
     * Null before init and after hide; each method that uses it outside the listener callbacks
     * checks for null first.
     */
    private MaxRewardedAd mRewardedAd;

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        // Reset retry attempt
        mRetryAttempt = 0;
        mAdStateListener.onAdLoadResult(ad, IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Rewarded ad failed to load. Retry with exponential backoff (at most 64 seconds).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Waits 2 to the power min(6, attempts) seconds, that is 2 s, 4 s, 8 s and up to
                // 64 s from the sixth failure in a row; onAdLoaded sets the count back to 0.
                loadAd();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, ++mRetryAttempt))));
        mAdStateListener.onAdLoadResult(null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        loadAd(); // Rewarded ad is hidden. Pre-load the next ad
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Unlike onAdHidden, no reload starts here, so the next load has to come from a caller.
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // The reward is reported as its own play state, separate from the AD_PLAY_SUCCESS sent on
        // display, so the listener can tell a shown ad from an earned reward.
        mAdStateListener.onAdPlayResult(ad, IAdState.AdPlayState.AD_PLAY_REWARD_GOT, IAdState.AdType.AD_REWARD_VIDEO);
    }

    @Override
    public void addMaxAdRevenueListener(MaxAdRevenueListener listener) {
        if (mRewardedAd != null) {
            mRewardedAd.setRevenueListener(listener);
        }
    }

    @Override
    public void init(Activity activity, IAdState adStateListener) {
        // Once hide has cleared the field, init has to run again before any load, show or
        // readiness check works.
        mRewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", activity);
        mRewardedAd.setListener(this);
        mAdStateListener = adStateListener;
    }

    @Override
    public void loadAd(Context context) {

    }

    @Override
    public void loadAd() {
        if (isActive()) {
            mRewardedAd.loadAd();
        }
    }

    @Override
    public boolean isReady() {
        if (isActive()) {
            return mRewardedAd.isReady();
        } else {
            return false;
        }

    }

    @Override
    public void show() {
        if (isActive()) {
            // Unlike the interstitial, no play trigger is reported here; the listener hears only
            // from onAdDisplayed or onAdDisplayFailed.
            mRewardedAd.showAd();
        }
    }

    @Override
    public void hide() {
        if (isActive()) {
            mRewardedAd.destroy();
            // a destroyed ad is not used again: isActive() is false until init
            mRewardedAd = null;
        }
    }

    @Override
    protected boolean isActive() {
        return mRewardedAd != null;
    }
}
