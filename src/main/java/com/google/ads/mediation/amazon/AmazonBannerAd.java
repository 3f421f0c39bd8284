/*
 * Turns the bid response for a banner into a displayed ad. loadAd parses the response into an ad
 * id and size, builds a FrameLayout of that size and asks an APS controller to fetch the banner,
 * passing itself to the controller's creation as the APS listener. When APS calls back, onAdLoaded
 * puts the APS view into that FrameLayout and reports success, which returns the callback used for
 * all later events. loadAd must run first, since onAdLoaded and getView both use the FrameLayout
 * it creates.
 */
package com.google.ads.mediation.amazon;

import static com.google.ads.mediation.amazon.AmazonConstants.ERROR_MSG_RENDERING_FAILURE;
import static com.google.ads.mediation.amazon.AmazonConstants.ERROR_MSG_RENDERING_JSON_PARSE_FAILURE;
import static com.google.ads.mediation.amazon.AmazonConstants.ERROR_RENDERING_FAILURE;
import static com.google.ads.mediation.amazon.AmazonConstants.ERROR_RENDERING_JSON_PARSE_FAILURE;
import static com.google.ads.mediation.amazon.AmazonConstants.createAdapterError;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdController;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.json.JSONException;

public class AmazonBannerAd
    implements MediationBannerAd, ApsAdListener {

  private final MediationBannerAdConfiguration adConfiguration;
  private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
      adLoadCallback;
  private final AmazonAdFactory amazonAdFactory;
  /**
   * Set only in loadAd, after the bid response parses; until then it is null.
   */
  private FrameLayout apsAdViewWrapper;
  /**
   * Stays null until onAdLoaded, so click, open, close and impression events that arrive before a
   * successful load are dropped.
   */
  private MediationBannerAdCallback bannerAdCallback;

  public AmazonBannerAd(
      @NonNull MediationBannerAdConfiguration adConfiguration,
      @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback,
      AmazonAdFactory amazonAdFactory) {
    this.adConfiguration = adConfiguration;
    this.adLoadCallback = adLoadCallback;
    this.amazonAdFactory = amazonAdFactory;
  }

  public void loadAd() {
    // The controller is created before parsing, so it exists even when the bid response turns out
    // to be unparseable.
    ApsAdController apsAdController =
        amazonAdFactory.createApsAdController(adConfiguration.getContext(), this);

    try {
      AmazonBannerAdRenderingInfo adRenderingInfo =
          RenderingJsonParser.parseBannerRenderingJson(adConfiguration.getBidResponse());
      // Width and height are treated as dp and converted to pixels with the screen density; for
      // example, 320x50 on a density-2 screen gives a 640x100 pixel wrapper.
      AdSize adRequestAdSize = new AdSize(adRenderingInfo.width, adRenderingInfo.height);
      Context context = adConfiguration.getContext();
      FrameLayout.LayoutParams layoutParams =
          new FrameLayout.LayoutParams(
              adRequestAdSize.getWidthInPixels(context), adRequestAdSize.getHeightInPixels(context));
      apsAdViewWrapper = new FrameLayout(context);
      apsAdViewWrapper.setLayoutParams(layoutParams);

      // The fetch is made last so the wrapper already exists when onAdLoaded adds the view to it.
      apsAdController.fetchBannerAd(
          adRenderingInfo.adId, adRenderingInfo.width, adRenderingInfo.height);
    } catch (JSONException e) {
      // On a parse failure no fetch is made and the wrapper stays null, so no APS callback
      // follows.
      adLoadCallback.onFailure(
          createAdapterError(ERROR_RENDERING_JSON_PARSE_FAILURE, ERROR_MSG_RENDERING_JSON_PARSE_FAILURE));
    }
  }
  @Override
  public void onAdLoaded(ApsAd apsAd) {
    // The APS view fills the wrapper whose pixel size was fixed in loadAd.
    apsAdViewWrapper.addView(apsAd.getAdView());
    // The returned callback is kept so that later APS events can be forwarded.
    bannerAdCallback = adLoadCallback.onSuccess(this);
  }

  @Override
  public void onAdFailedToLoad(ApsAd apsAd) {
    adLoadCallback.onFailure(
        createAdapterError(ERROR_RENDERING_FAILURE, ERROR_MSG_RENDERING_FAILURE));
  }

  @Override
  public void onAdClicked(ApsAd apsAd) {
    if (bannerAdCallback != null) {
      bannerAdCallback.reportAdClicked();
      // A click is reported both as a click and as leaving the application.
      bannerAdCallback.onAdLeftApplication();
    }
  }

  @Override public void onAdOpen(ApsAd apsAd) {
    if (bannerAdCallback != null) {
      bannerAdCallback.onAdOpened();
    }
  }

  @Override public void onAdClosed(ApsAd apsAd) {
    if (bannerAdCallback != null) {
      bannerAdCallback.onAdClosed();
    }
  }

  @Override
  public void onImpressionFired(ApsAd apsAd) {
    if (bannerAdCallback != null) {
      // The impression is posted to the main looper, so reportAdImpression runs on the main thread
      // whatever thread APS calls from.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              bannerAdCallback.reportAdImpression();
            }
          });
    }
  }

  @NonNull
  @Override
  public View getView() {
    // Returns the wrapper rather than the APS view; it is null if loadAd has not run or parsing
    // failed.
    return apsAdViewWrapper;
  }

  /**
   * Holds the values parsed from the bid response; its fields are private but readable by the
   * enclosing class.
   */
  static class AmazonBannerAdRenderingInfo {
    private final String adId;
    private final int width;
    private final int height;

    AmazonBannerAdRenderingInfo(String adId, int width, int height) {
      this.adId = adId;
      this.width = width;
      this.height = height;
    }
  }
}
