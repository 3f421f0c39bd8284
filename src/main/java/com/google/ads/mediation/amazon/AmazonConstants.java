package com.google.ads.mediation.amazon;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Amazon constants. */
public class AmazonConstants {
  /**
   * This error domain is used for errors that originate from within the adapter. An example is when
   * an invalid server parameter response is returned from the ad network.
   */
  public static final String ERROR_DOMAIN = "com.google.ads.mediation.amazon";

  /**
   * This error domain is used for errors that originate from the Amazon SDK. An example is when an
   * ad is expected but no ad is returned.
   */
  public static final String AMAZON_SDK_ERROR_DOMAIN = "com.amazon.device.ads";

  /**
   * Adapter error codes run from 100 to 106 and must stay in sync with the AdapterError IntDef
   * below.
   */
  public static final int ERROR_AMAZON_SDK = 100;
  public static final int ERROR_INVALID_SERVER_PARAMETERS = 101;
  public static final int ERROR_INVALID_AMAZON_EXTRAS = 102;
  public static final int ERROR_ENCODED_PRICE_POINT_MISMATCH = 103;
  public static final int ERROR_BANNER_SIZE_UNSUPPORTED = 104;
  public static final int ERROR_RENDERING_JSON_PARSE_FAILURE = 105;
  public static final int ERROR_RENDERING_FAILURE = 106;
  static final String ERROR_MSG_RENDERING_FAILURE = "Amazon SDK failed to render ad though it had successfully loaded the bid";
  static final String ERROR_MSG_RENDERING_JSON_PARSE_FAILURE = "Could not parse the rendering JSON";

  /**
   * Only the predefined Amazon Adapter specific error codes are allowed.
   */
  @IntDef({
          ERROR_AMAZON_SDK,
          ERROR_INVALID_SERVER_PARAMETERS,
          ERROR_INVALID_AMAZON_EXTRAS,
          ERROR_ENCODED_PRICE_POINT_MISMATCH,
          ERROR_BANNER_SIZE_UNSUPPORTED,
          ERROR_RENDERING_JSON_PARSE_FAILURE,
          ERROR_RENDERING_FAILURE
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface AdapterError {}

  @NonNull
  public static AdError createAdapterError(int errorCode, @NonNull String errorMessage) {
    // Every adapter error uses the adapter domain, separate from SDK errors.
    return new AdError(errorCode, errorMessage, ERROR_DOMAIN);
  }

  @NonNull
  public static AdError createSdkError(@NonNull String errorMessage) {
    // SDK errors always carry code 100 with the Amazon SDK domain.
    return new AdError(ERROR_AMAZON_SDK, errorMessage, AMAZON_SDK_ERROR_DOMAIN);
  }

  private AmazonConstants() {}

}
