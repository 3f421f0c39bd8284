/*
 * Requests a bid from the APS SDK for one slot and reports the outcome as a JSON string through a
 * listener. collectBidSignal creates a request tagged with the ADMOB network and picks the APS
 * format from the Google Mobile Ads format. Interstitial and rewarded ads use a fixed APS format,
 * banners use the format the caller supplies, and every other format fails at once. Success and
 * failure both end as a JSON string sent through the same listener, never as an exception, so
 * callers treat every result as a signal. The key constants define the fields of that JSON.
 */
package com.google.ads.mediation.amazon;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsAdError;
import com.amazon.aps.ads.ApsAdNetworkInfo;
import com.amazon.aps.ads.ApsAdRequest;
import com.amazon.aps.ads.listeners.ApsAdRequestListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for collecting bidding signal from the Amazon SDK.
 */
public class AmazonBidSignalCollector {
  private static final String TAG = "AmazonBidSignalCollector";
  @VisibleForTesting
  static final String BID_LOAD_ERROR_UNSUPPORTED_AD_FORMAT = "UNSUPPORTED_AD_FORMAT";
  @VisibleForTesting
  static final String BID_LOAD_ERROR_3P_SDK_ERROR = "3P_SDK_ERROR";
  /**
   * Also used by the adapter's collectSignals when a request has no slot id.
   */
  static final String BID_LOAD_ERROR_MISSING_SLOT_ID = "MISSING_SLOT_ID";
  @VisibleForTesting
  static final String BID_LOAD_ERROR_INVALID_AMAZON_AD_SLOT_SIZE = "INVALID_AMAZON_AD_SLOT_SIZE";
  /**
   * Keys of the signal JSON; the adapter error key is present only in failure signals, and the
   * price, ad id and size keys only in success signals.
   */
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_ADAPTER_ERROR = "adapter_error";
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_3P_SDK_ERROR = "third_party_sdk_error";
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_WINNING_BID_PRICE_ENCODED = "winning_bid_price_encoded";
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_AD_ID = "ad_id";
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_WIDTH = "width";
  @VisibleForTesting
  static final String SIGNAL_JSON_KEY_HEIGHT = "height";

  static void collectBidSignal(
      String slotId,
      AdFormat adFormat,
      ApsAdFormat apsAdFormat,
      AmazonAdFactory amazonAdFactory,
      BidSignalCollectionListener bidSignalCollectionListener) {
    // The request is created before the format is checked, so one is built even for unsupported
    // formats.
    ApsAdRequest adRequest = amazonAdFactory.createApsAdRequest(
        slotId, new ApsAdNetworkInfo(ApsAdNetwork.ADMOB));
    // Full-screen formats ignore the apsAdFormat argument; interstitial maps to INTERSTITIAL and
    // rewarded to REWARDED_VIDEO.
    if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
      if (adFormat == AdFormat.INTERSTITIAL) {
        adRequest.setApsAdFormat(ApsAdFormat.INTERSTITIAL);
      } else {
        adRequest.setApsAdFormat(ApsAdFormat.REWARDED_VIDEO);
      }
      adRequest.loadAd(new ApsAdRequestListener() {
        @Override
        public void onFailure(@NonNull ApsAdError apsAdError) {
          // The APS error code's enum name becomes the third-party error value in the failure
          // JSON.
          Log.w(TAG, apsAdError.getMessage());
          bidSignalCollectionListener.onBidSignalCollected(
              createBidFailureJsonString(
                  BID_LOAD_ERROR_3P_SDK_ERROR, apsAdError.getCode().name()));
        }

        @Override
        public void onSuccess(@NonNull ApsAd apsAd) {
          String encodedPricePoint = apsAd.getPricePoint();
          String bidInfo = apsAd.getBidInfo();
          // A full-screen signal carries only the encoded price and the bid info, with no size.
          bidSignalCollectionListener.onBidSignalCollected(
              createBidSuccessJsonStringForFullScreenAd(encodedPricePoint, bidInfo));
        }
      });
    } else if (adFormat == AdFormat.BANNER) {
      // A banner needs an APS format from the caller; null means the slot size could not be
      // mapped, so the call fails without a request being sent.
      if (apsAdFormat == null) {
        bidSignalCollectionListener.onBidSignalCollected(
            createBidFailureJsonString(BID_LOAD_ERROR_INVALID_AMAZON_AD_SLOT_SIZE, null));
        return;
      }
      adRequest.setApsAdFormat(apsAdFormat);
      adRequest.loadAd(new ApsAdRequestListener() {
        @Override
        public void onFailure(@NonNull ApsAdError apsAdError) {
          Log.w(TAG, apsAdError.getMessage());
          bidSignalCollectionListener.onBidSignalCollected(
              createBidFailureJsonString(
                  BID_LOAD_ERROR_3P_SDK_ERROR, apsAdError.getCode().name()));
        }

        @Override
        public void onSuccess(@NonNull ApsAd apsAd) {
          String encodedPricePoint = apsAd.getPricePoint();
          String bidInfo = apsAd.getBidInfo();
          // Only the first returned size is used; its width and height go into the banner signal.
          DTBAdSize receivedBannerSize = apsAd.getDTBAds().get(0);
          bidSignalCollectionListener.onBidSignalCollected(
              createBidSuccessJsonStringForBanner(
                  encodedPricePoint,
                  bidInfo,
                  receivedBannerSize.getWidth(),
                  receivedBannerSize.getHeight()));
        }
      });
    } else {
      // Any other format, such as native, gets an unsupported-format failure and no request is
      // sent.
      bidSignalCollectionListener.onBidSignalCollected(
          createBidFailureJsonString(BID_LOAD_ERROR_UNSUPPORTED_AD_FORMAT, null));
    }
  }

  /**
   * Receives exactly one JSON string for each path that reaches it, whether the bid succeeded or
   * failed.
   */
  interface BidSignalCollectionListener {
    void onBidSignalCollected(String bidSignal);
  }

  /**
   * Example output: {"winning_bid_price_encoded":"<price>","ad_id":"<bid
   * info>","width":320,"height":50}; the bid info is stored under the ad_id key.
   */
  private static String createBidSuccessJsonStringForBanner(String pricePoint, String bidInfo, int width, int height) {
    JSONObject bannerResponse = new JSONObject();
    try {
      bannerResponse.put(SIGNAL_JSON_KEY_WINNING_BID_PRICE_ENCODED, pricePoint);
      bannerResponse.put(SIGNAL_JSON_KEY_AD_ID, bidInfo);
      bannerResponse.put(SIGNAL_JSON_KEY_WIDTH, width);
      bannerResponse.put(SIGNAL_JSON_KEY_HEIGHT, height);
    } catch (JSONException e) {
      // On a JSON error, whatever fields were already put are returned rather than throwing.
      return bannerResponse.toString();
    }
    return bannerResponse.toString();
  }

  private static String createBidSuccessJsonStringForFullScreenAd(String pricePoint, String bidInfo) {
    JSONObject fullScreenAdResponse = new JSONObject();
    try {
      fullScreenAdResponse.put(SIGNAL_JSON_KEY_WINNING_BID_PRICE_ENCODED, pricePoint);
      fullScreenAdResponse.put(SIGNAL_JSON_KEY_AD_ID, bidInfo);
    } catch (JSONException e) {
      return fullScreenAdResponse.toString();
    }
    return fullScreenAdResponse.toString();
  }

  /**
   * Example: ("MISSING_SLOT_ID", null) gives {"adapter_error":"MISSING_SLOT_ID"}.
   */
  static @NonNull
  String createBidFailureJsonString(
      String adapterError,
      @Nullable String amazonError1PError) {
    JSONObject errorResponse = new JSONObject();
    try {
      errorResponse.put(SIGNAL_JSON_KEY_ADAPTER_ERROR, adapterError);
      // The APS error is recorded only for the third-party SDK error; for every other adapter
      // error the second argument is ignored.
      if (adapterError.equals(BID_LOAD_ERROR_3P_SDK_ERROR)) {
        errorResponse.put(SIGNAL_JSON_KEY_3P_SDK_ERROR, amazonError1PError);
      }
    } catch (JSONException e) {
      return errorResponse.toString();
    }
    return errorResponse.toString();
  }
}
