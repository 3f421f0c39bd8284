package com.google.ads.mediation.amazon;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.amazon.aps.ads.Aps;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.ads.model.ApsInitConfig;
import com.amazon.aps.ads.model.ApsMraidPolicy;
import com.amazon.aps.ads.model.ApsMraidVersion;
import com.amazon.aps.shared.util.ApsResult;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.SDKUtilities;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbAdapter;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the Amazon RTB Adapter. It collects bid signals through the Amazon SDK and loads
 * banner ({@link AmazonBannerAd}), interstitial ({@link AmazonInterstitialAd}) and rewarded
 * ({@link AmazonRewardedAd}) ads from the <b>RTB</b> mediation ad configurations passed to it.
 */
public class AmazonBidLoadingAdapter extends RtbAdapter {
  static final String TAG = "AmazonBidLoadingAdapter";
  static final String EXTRAS_KEY_BID_INFO = "bid_info";
  static final String EXTRAS_KEY_ENCODED_PRICE_POINT = "encoded_price_point";

  /**
   * Process-wide flag shared by all adapter instances; once disableBidsPreloading sets it false,
   * nothing here sets it back to true.
   */
  private static boolean isPreloadingBidsEnabled = true;

  /**
   * Maps slot IDs with the bid signals generated for them.
   */
  private static final Map<String, String> slotIdToBidSignalMap = new HashMap<>();

  @VisibleForTesting
  AmazonBannerAd bannerAd;
  private AmazonInterstitialAd interstitialAd;
  private AmazonRewardedAd rewardedAd;
  private final AmazonAdFactory amazonAdFactory;

  public AmazonBidLoadingAdapter() {
    this.amazonAdFactory = new AmazonAdFactory();
  }

  @VisibleForTesting
  AmazonBidLoadingAdapter(AmazonAdFactory amazonAdFactory) {
    this.amazonAdFactory = amazonAdFactory;
  }

  @Override
  public void collectSignals(@NonNull RtbSignalData rtbSignalData,
      @NonNull SignalCallbacks signalCallbacks) {
    // Extract data out of the rtb signal data and call the bidding API on Aps.
    String slotId = AmazonUtils.getSlotId(rtbSignalData);
    // A missing slot id is still reported through onSuccess, as a failure JSON, rather than
    // through a failure callback.
    if (TextUtils.isEmpty(slotId)) {
      signalCallbacks.onSuccess(AmazonBidSignalCollector.createBidFailureJsonString(
          AmazonBidSignalCollector.BID_LOAD_ERROR_MISSING_SLOT_ID, null));
      return;
    }

    AdFormat adFormat = AmazonUtils.getGmaAdFormat(rtbSignalData);
    ApsAdFormat apsAdFormat = AmazonUtils.getAmazonBannerAdFormat(rtbSignalData);

    if (isPreloadingBidsEnabled) {
      String bidSignal;
      synchronized (slotIdToBidSignalMap) {
        // Remove-then-refill inside the lock, so each preloaded signal is handed out once and a
        // new preload starts only after one is consumed.
        bidSignal = slotIdToBidSignalMap.remove(slotId);
        if (bidSignal != null) {
          // A preloaded bid signal was consumed; start preloading the next one for this slot.
          initiateBidPreloading(slotId, adFormat, apsAdFormat);
        }
      }

      if (bidSignal != null) {
        // A preloaded bid is available, return it as the bid signal.
        signalCallbacks.onSuccess(bidSignal);
        return;
      }
      // else, we don't have a signal pre-loaded, collect one now
    }
    // Reached when preloading is off or nothing is cached yet for this slot.
    collectBidSignalOnDemand(slotId, adFormat, apsAdFormat, signalCallbacks);
  }

  /**
   * Collects the bidding signal on demand.
   *
   * @param slotId       Aps slot id for the ad request.
   * @param adFormat     Google Mobile Ads SDK ad format type.
   * @param apsAdFormat  Aps SDK ad format type.
   * @param signalCallbacks The signal callbacks to pass the signal to.
   */
  private void collectBidSignalOnDemand(
      String slotId,
      AdFormat adFormat,
      ApsAdFormat apsAdFormat,
      SignalCallbacks signalCallbacks) {
    AmazonBidSignalCollector.collectBidSignal(
        slotId,
        adFormat,
        apsAdFormat,
        amazonAdFactory,
        signalCallbacks::onSuccess);
  }

  @NonNull
  @Override
  public VersionInfo getSDKVersionInfo() {
    // Expects a dash-separated string whose third part is dotted, for example "a-b-9.1.2" gives
    // 9.1.2. Fewer parts give 0.0.0; a non-numeric part throws NumberFormatException.
    String adapterVersionString = AdRegistration.getVersion();
    String[] splitAdapterVersion = adapterVersionString.split("-");
    if (splitAdapterVersion.length < 3) {
      String errorMessage = String.format(
          "Unexpected SDK version format: %s. Returning 0.0.0 for SDK version.",
          AdRegistration.getVersion());
      Log.w(TAG, errorMessage);
      return new VersionInfo(0, 0, 0);
    }

    String adapterVersion = splitAdapterVersion[2];
    String[] versionStringArray = adapterVersion.split("\\.");
    if (versionStringArray.length >= 3) {
      int major = Integer.parseInt(versionStringArray[0]);
      int minor = Integer.parseInt(versionStringArray[1]);
      int micro = Integer.parseInt(versionStringArray[2]);
      return new VersionInfo(major, minor, micro);
    }

    String errorMessage = String.format(
        "Unexpected SDK version format: %s. Returning 0.0.0 for SDK version.", adapterVersion);
    Log.w(TAG, errorMessage);
    return new VersionInfo(0, 0, 0);
  }

  @NonNull
  @Override
  public VersionInfo getVersionInfo() {
    String adapterVersion = "11.0.1.0";
    return getVersionInfo(adapterVersion);
  }

  @NonNull
  @VisibleForTesting
  VersionInfo getVersionInfo(String adapterVersion) {
    String[] splits = adapterVersion.split("\\.");
    if (splits.length >= 4) {
      int major = Integer.parseInt(splits[0]);
      int minor = Integer.parseInt(splits[1]);
      int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);
      return new VersionInfo(major, minor, micro);
    }

    String errorMessage = String.format(
        "Unexpected adapter version format: %s. Returning 0.0.0 for adapter version.",
        adapterVersion);
    Log.w(TAG, errorMessage);
    return new VersionInfo(0, 0, 0);
  }

  @Override
  public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback,
      @NonNull List<MediationConfiguration> mediationConfigurations) {
    String appId = AmazonUtils.getAppId(mediationConfigurations);
    if (TextUtils.isEmpty(appId)) {
      initializationCompleteCallback.onInitializationFailed(
          "No app ID available for initialization. Please specify an app ID through your Admob/GAM UI.");
      return;
    }

    // Extras set beforehand through AmazonBidAdapterExtras are used when present; otherwise a
    // default config is used.
    ApsInitConfig apsInitConfig = AmazonBidAdapterExtras.apsInitConfig;
    ApsInitConfig initConfig =
        apsInitConfig != null
            ? apsInitConfig
            : new ApsInitConfig();
    // The MRAID versions and policy are set before Aps.initialize so they are in place for the
    // initialized SDK.
    Aps.setMraidSupportedVersions(
        ApsMraidVersion.MRAID_V1, ApsMraidVersion.MRAID_V2, ApsMraidVersion.MRAID_V3);
    Aps.setMraidPolicy(ApsMraidPolicy.CUSTOM);

    Aps.initialize(
        context,
        appId,
        initConfig,
        apsInitializationStatus -> {
          if (apsInitializationStatus.getResult() == ApsResult.SUCCESS) {
            // initialization successful, go ahead and initialize bids for pre loading.
            if (isPreloadingBidsEnabled) {
              // Preloading starts before success is reported, so signals may already be in flight
              // when the first collectSignals call arrives.
              initiatePreloadingOfBids(mediationConfigurations);
            }
            initializationCompleteCallback.onInitializationSucceeded();
          } else {
            initializationCompleteCallback.onInitializationFailed("Could not initialize Aps SDK");
          }
        });
  }

  /**
   * Configurations without a slot id are skipped, and each remaining slot gets one preload
   * request.
   */
  private void initiatePreloadingOfBids(List<MediationConfiguration> mediationConfigurations) {
    for (MediationConfiguration configuration : mediationConfigurations) {
      String apsSlotId = AmazonUtils.getSlotId(configuration);
      if (TextUtils.isEmpty(apsSlotId)) {
        continue;
      }
      initiateBidPreloading(
          apsSlotId, configuration.getFormat(), AmazonUtils.getAmazonBannerAdFormat(configuration));
    }
  }

  /**
   * The result is cached whether it is a success or a failure JSON, since collectBidSignal reports
   * both through the same listener.
   */
  private void initiateBidPreloading(String apsSlotId, AdFormat format, ApsAdFormat apsAdFormat) {
    AmazonBidSignalCollector.collectBidSignal(
        apsSlotId,
        format,
        apsAdFormat,
        amazonAdFactory,
        bidSignal -> {
          synchronized (slotIdToBidSignalMap) {
            slotIdToBidSignalMap.put(apsSlotId, bidSignal);
          }
        });
  }

  /**
   * Static setting; it affects every adapter instance and should be called before initialize to
   * stop the initial preloads.
   */
  public static void disableBidsPreloading() {
    isPreloadingBidsEnabled = false;
  }

  @Override
  public void loadRtbBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
      @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
    // Each load replaces the held ad, so the adapter keeps a reference only to its most recent ad
    // of each format.
    bannerAd = new AmazonBannerAd(mediationBannerAdConfiguration, mediationAdLoadCallback,
        amazonAdFactory);
    bannerAd.loadAd();
  }

  @Override
  public void loadRtbInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration,
      @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
    interstitialAd = new AmazonInterstitialAd(mediationInterstitialAdConfiguration,
        mediationAdLoadCallback, amazonAdFactory);
    interstitialAd.loadAd();
  }

  @Override
  public void loadRtbRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
      @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
    rewardedAd = new AmazonRewardedAd(mediationRewardedAdConfiguration,
        mediationAdLoadCallback, amazonAdFactory);
    rewardedAd.loadAd();
  }

  /**
   * Returns the Bundle containing necessary information for Amazon SDK to make the server side bid loading request
   * @param amazonAdResponse The {@link DTBAdResponse} object got from the Amazon Bidding SDK.
   * @return A Bundle object that contains the encoded price point and bid info necessary for the
   * Amazon SDK to make bid loading request from their end.
   */
  public static Bundle getAmazonExtrasBundle(DTBAdResponse amazonAdResponse) {
    // Keys match EXTRAS_KEY_* so the bid can be loaded from these extras.
    Bundle bundle = new Bundle();
    bundle.putString(EXTRAS_KEY_ENCODED_PRICE_POINT, SDKUtilities.getPricePoint(amazonAdResponse));
    bundle.putString(EXTRAS_KEY_BID_INFO, SDKUtilities.getBidInfo(amazonAdResponse));
    return bundle;
  }
}
