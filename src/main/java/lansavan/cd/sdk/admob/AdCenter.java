/*
 * Owns one banner, one interstitial and one rewarded proxy and answers the game's ad calls through
 * them. initSDK binds every proxy to the activity with this center as its IAdState listener.
 * startAdLogic then prepares a hidden banner and preloads both full-screen formats with one
 * request. The user id, consent answer and B2B flag live in fields that buildRequest reads, so
 * they count only for requests built after they change. onPause and onResume toggle a flag that
 * blocks full-screen shows, and of the proxy callbacks only rewarded play results reach the game.
 */
package lansavan.cd.sdk.admob;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.Arrays;
import java.util.List;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

/**
 * Drives the AdMob banner, interstitial and rewarded proxies for SDKManager and tells the game
 * the rewarded outcome (onVideoComplete, onVideoFailed).
 */
public class AdCenter implements IAdState {
    /**
     * The action a caller asks for: AD_OPEN shows, AD_HIDE hides, AD_IS_READY only asks.
     */
    public enum AdLogicType {
        AD_OPEN,
        AD_HIDE,
        AD_IS_READY
    }

    /**
     * Used only in the preload configurations built by startAdLogic.
     */
    private static final String kInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private static final String kRewardUnitId = "YOUR_ADMOB_REWARD_AD_UNIT_ID";
    // EEA countries and the UK, where GDPR consent applies
    private static final List<String> kGdprCountries = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "GB");

    /**
     * Created with the center and kept for its lifetime; initSDK hands each one the activity and
     * this listener.
     */
    private final BannerAdProxy mBannerAd = new BannerAdProxy();
    private final InterstitialAdProxy mInterstitialAd = new InterstitialAdProxy();
    private final RewardAdProxy mRewardAd = new RewardAdProxy();
    /**
     * Never null, because setMaxUserId turns null into "".
     */
    private String mUserId = "";
    /**
     * Starts true; false adds npa=1 to requests built afterwards.
     */
    private boolean mIsPersonalized = true;
    private boolean mIsB2B;
    /**
     * While true, an AD_OPEN request for a full-screen ad returns false without touching the ad.
     */
    private boolean mIsPaused;

    public void initSDK(Activity activity) {
        mBannerAd.init(activity, this);
        mInterstitialAd.init(activity, this);
        mRewardAd.init(activity, this);
        // The Mobile Ads init callback only writes a debug log.
        MobileAds.initialize(activity, () -> LogCenter.eTest("admob initialized"));
    }

    public void setMaxUserId(Activity activity, String userId) {
        mUserId = userId == null ? "" : userId;
    }

    /** Loads the banner (hidden until shown) and starts the preloading of the full-screen ads. */
    public void startAdLogic(Activity activity) {
        // Load-then-hide runs only while the banner proxy reports no activity, leaving a loaded
        // banner off screen.
        if (!mBannerAd.isActive()) {
            mBannerAd.loadAd();
            mBannerAd.hide();
        }
        // Built once here, so later changes to the user id, consent or B2B flag do not reach these
        // two preloads.
        AdRequest request = buildRequest();
        MobileAds.startPreload(activity, Arrays.asList(
                new PreloadConfiguration.Builder(kInterstitialUnitId).setAdFormat(AdFormat.INTERSTITIAL).setAdRequest(request).build(),
                new PreloadConfiguration.Builder(kRewardUnitId).setAdFormat(AdFormat.REWARDED).setAdRequest(request).build()));
    }

    // the user id, the consent answer and the B2B flag go with every ad request
    private AdRequest buildRequest() {
        Bundle extras = new Bundle();
        extras.putString("user_id", mUserId);
        extras.putString("b2b", mIsB2B ? "1" : "0");
        // A consent refusal sends npa=1; a personalized request leaves the key out rather than
        // sending 0.
        if (!mIsPersonalized) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    public boolean bannerLogic(AdLogicType type, Activity activity) {
        switch (type) {
            case AD_OPEN:
                // AD_OPEN asks for a load before the show and reports true whether or not a banner
                // appears.
                mBannerAd.loadAd();
                mBannerAd.show();
                return true;
            case AD_HIDE:
                mBannerAd.hide();
                return true;
            default:
                return mBannerAd.isReady();
        }
    }

    public boolean interstitialAdLogic(AdLogicType type) {
        return fullScreenLogic(mInterstitialAd, type);
    }

    public boolean rewardAdLogic(AdLogicType type) {
        return fullScreenLogic(mRewardAd, type);
    }

    // a full-screen ad is shown only when one is ready and the game is in front
    private boolean fullScreenLogic(AdBase ad, AdLogicType type) {
        // Readiness queries and hides are answered even while paused; for example, paused with
        // AD_IS_READY still returns ad.isReady().
        if (type == AdLogicType.AD_IS_READY) {
            return ad.isReady();
        }
        if (type == AdLogicType.AD_HIDE) {
            ad.hide();
            return true;
        }
        if (mIsPaused || !ad.isReady()) {
            return false;
        }
        ad.show();
        return true;
    }

    public void setPrivacyResult(boolean isPersonalized, Activity activity) {
        mIsPersonalized = isPersonalized;
    }

    public int getBannerHeight(Activity activity) {
        return mBannerAd.getBannerHeight(activity);
    }

    public void setB2BFlag(Activity activity, boolean b2bFlag) {
        mIsB2B = b2bFlag;
    }

    /**
     * Goes by the default locale's country, not by location: "DE" gives true, while "US" or an
     * empty country gives false.
     */
    public boolean isGDPRUser() {
        return kGdprCountries.contains(Tools.getSysCountry());
    }

    /** Asks whether ads may be personalized; the answer is kept as the privacy result. */
    public void showConsentFlow(Activity activity) {
        // The dialog is built on the UI thread; cancelling it picks neither button, so
        // mIsPersonalized keeps its earlier value.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Allow personalized ads?")
                .setPositiveButton("Allow", (dialog, which) -> setPrivacyResult(true, activity))
                .setNegativeButton("Don't allow", (dialog, which) -> setPrivacyResult(false, activity))
                .show());
    }

    public void showDebugger(Activity activity) {
        MobileAds.openAdInspector(activity, error -> LogCenter.eTest("ad inspector closed"));
    }

    public void onPause(Activity activity) {
        mIsPaused = true;
    }

    public void onResume(Activity activity) {
        mIsPaused = false;
    }

    @Override
    public void onAdLoadResult(String adUnitId, ResponseInfo responseInfo, AdLoadState adResult, AdType adType) {
        LogCenter.eTest(String.format("ad load %s: %s", adType, adResult));
    }

    @Override
    public void onAdPlayResult(String adUnitId, ResponseInfo responseInfo, AdPlayState adResult, AdType adType) {
        // Play results of any other ad type are ignored.
        if (adType != AdType.AD_REWARD_VIDEO) {
            return;
        }
        // Any other rewarded play state sends nothing to the game.
        if (adResult == AdPlayState.AD_PLAY_REWARD_GOT) {
            SDKManager.getInstance().send2Unity("onVideoComplete");
        } else if (adResult == AdPlayState.AD_PLAY_FAILED) {
            SDKManager.getInstance().send2Unity("onVideoFailed");
        }
    }

    @Override
    public void onAdRevenuePaidWithType(String adUnitId, ResponseInfo responseInfo, AdValue adValue, AdType adType) {
        // Revenue is only logged, in micros of the currency, so 1500 means 0.0015 units.
        LogCenter.eTest(String.format("ad revenue %s: %d %s", adType, adValue.getValueMicros(), adValue.getCurrencyCode()));
    }
}
