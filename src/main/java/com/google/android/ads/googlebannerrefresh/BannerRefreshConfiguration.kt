package com.google.android.ads.googlebannerrefresh

import android.util.Log
import com.google.android.ads.googlebannerrefresh.Constants.TAG

/**
 * Configuration to set for BannerRefresh.
 *
 * This should be set once before ads are loaded.
 *
 * @property adsBufferSize The number of ads the ad view should attempt to always keep loaded.
 * @property defaultRefreshRateInSeconds The refresh rate in seconds of the ad view.
 * @property adSourceRefreshRatesInSeconds The individual ad sources and their refresh rates.
 */
class BannerRefreshConfiguration
private constructor(
  val adsBufferSize: Int,
  val defaultRefreshRateInSeconds: Int,
  val adSourceRefreshRatesInSeconds: Map<String, Int>,
) {

  class Builder {

    internal var adsBufferSize = DEFAULT_ADS_BUFFER_SIZE

    internal var defaultRefreshRateInSeconds: Int = DEFAULT_REFRESH_RATE

    internal var adSourceRefreshRatesInSeconds: Map<String, Int> = emptyMap()

    fun setAdsBufferSize(adsBufferSize: Int) = apply {
      // Out-of-range sizes are clamped rather than rejected, so 0 becomes 1 and 25 becomes 10.
      val clampedBufferSize: Int = adsBufferSize.coerceIn(MIN_ADS_BUFFER_SIZE, MAX_ADS_BUFFER_SIZE)
      if (clampedBufferSize != adsBufferSize) {
        Log.w(
          TAG,
          "Attempted to set ads buffer size to $adsBufferSize, which is not allowed. " +
            "Setting ads buffer size to $clampedBufferSize.",
        )
      }
      this.adsBufferSize = clampedBufferSize
    }

    fun setDefaultRefreshRateInSeconds(defaultRefreshRateInSeconds: Int) = apply {
      this.defaultRefreshRateInSeconds = getClampedRefreshRate(defaultRefreshRateInSeconds)
    }

    fun setAdSourceRefreshRatesInSeconds(adSourceRefreshRatesInSeconds: Map<String, Int>) = apply {
      // Every value is clamped on its own, so one bad rate never discards the rest of the map;
      // keys are kept exactly as given.
      val sourceRatesWithinLimits =
        adSourceRefreshRatesInSeconds
          .mapValues { entry -> getClampedRefreshRate(entry.value) }
          .toMutableMap()

      // If ad source ID 5450213213286189855 is explicitly set, then copy that config over to its
      // equivalent ID 1215381445328257950.
      sourceRatesWithinLimits["5450213213286189855"]?.let {
        sourceRatesWithinLimits["1215381445328257950"] = it
      }

      // Each call replaces the whole map instead of merging into it.
      this.adSourceRefreshRatesInSeconds = sourceRatesWithinLimits
    }

    /**
     * Clamps the refresh rate between the min and max allowed.
     *
     * @param refreshRateInSeconds The desired refresh rate.
     * @return The valid refresh rate. If the value is the same as the param, then the param was a
     *   valid value.
     */
    private fun getClampedRefreshRate(refreshRateInSeconds: Int): Int {
      // With limits of 5 and 150, a request for 2 seconds becomes 5 and one for 600 becomes 150,
      // and a warning is logged.
      val clampedRefreshValue =
        refreshRateInSeconds.coerceIn(MIN_REFRESH_RATE, MAX_REFRESH_RATE)
      if (clampedRefreshValue != refreshRateInSeconds) {
        Log.w(
          TAG,
          "Attempted to set refresh rate to $refreshRateInSeconds, which is not allowed. " +
            "Setting refresh rate to $clampedRefreshValue seconds.",
        )
      }
      return clampedRefreshValue
    }

    /**
     * Builder fields not set keep their defaults: a buffer of 3 and a refresh rate of 120 seconds.
     */
    fun build() =
      BannerRefreshConfiguration(
        adsBufferSize,
        defaultRefreshRateInSeconds,
        adSourceRefreshRatesInSeconds,
      )
  }

  companion object {
    @Deprecated("This will be removed in future versions.")
    const val DEFAULT_ADS_BUFFER_SIZE: Int = 3
    @Deprecated("This will be removed in future versions.")
    const val MIN_ADS_BUFFER_SIZE: Int = 1
    @Deprecated("This will be removed in future versions.")
    const val MAX_ADS_BUFFER_SIZE: Int = 10
    @Deprecated("This will be removed in future versions.")
    const val DEFAULT_REFRESH_RATE: Int = 120
    @Deprecated("This will be removed in future versions.")
    const val MIN_REFRESH_RATE: Int = 5
    @Deprecated("This will be removed in future versions.")
    const val MAX_REFRESH_RATE: Int = 150
  }
}
