/*
 * Shows rewarded ads that the Google Mobile Ads SDK already holds for one fixed ad unit, and
 * reports show results, earned rewards and paid revenue to the IAdState listener. No loading
 * happens here. isReady asks the SDK whether an ad for the unit is available, and show takes one,
 * attaches callbacks and shows it on the UI thread. init must run first to set activityContext and
 * the listener.
 */
package lansavan.cd.sdk.admob;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardAdProxy extends AdBase {
    public void init(Activity activity, IAdState listener) {
        activityContext = activity;
        mAdStateListener = listener;
        isLoading = false;
    }

    @Override
    public boolean isReady() {
        // Uses the same unit id that show polls, so a true result normally means show has an ad to
        // take.
        return RewardedAd.isAdAvailable(activityContext, "YOUR_ADMOB_REWARD_AD_UNIT_ID");
    }

    @Override
    public void show() {
        if (!isReady())
            return;
        // The ad can still be null here, so it is checked again before use.
        RewardedAd ad = RewardedAd.pollAd(activityContext, "YOUR_ADMOB_REWARD_AD_UNIT_ID");
        if (activityContext == null || ad == null)
            return;
        // Showed and failed outcomes come through this callback, separately from the reward.
        ad.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mAdStateListener.onAdPlayResult(ad.getAdUnitId(), ad.getResponseInfo(), IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                mAdStateListener.onAdPlayResult(ad.getAdUnitId(), ad.getResponseInfo(), IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
            }
        });

        //add paid reward listener callback
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        mAdStateListener.onAdRevenuePaidWithType(ad.getAdUnitId(), ad.getResponseInfo(),
                                adValue, IAdState.AdType.AD_REWARD_VIDEO);
                    }
                });

                // The show call runs on the UI thread, after the paid listener is attached, so
                // revenue from this showing reaches the listener.
                ad.show(activityContext, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // The reward comes through its own listener, so a fully watched ad can
                        // produce both AD_PLAY_SUCCESS and AD_PLAY_REWARD_GOT for the same unit.
                        mAdStateListener.onAdPlayResult(ad.getAdUnitId(), ad.getResponseInfo(), IAdState.AdPlayState.AD_PLAY_REWARD_GOT, IAdState.AdType.AD_REWARD_VIDEO);
                    }
                });
            }
        });
    }

    @Override
    public void hide() {
    }
}
