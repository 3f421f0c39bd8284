package com.google.android.ads.googlebannerrefresh

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.ads.googlebannerrefresh.Constants.TAG
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

/**
 * Display and manage the loading of banner ads, rotating ads when ready.
 *
 * @property adListener The ad listener, very similar to GAM's [AdListener].
 * @property onPaidEventListener The paid event listener, very similar to GAM's paid event listener.
 */
class BannerRefreshView
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

  private var configuration: BannerRefreshConfiguration? = null
  private var bannerManager: BannerManager? = null
  internal lateinit var adRequest: AdRequest
  internal var currentAdView: AdView? = null
  private var adSize: AdSize? = null
  private var _adUnitId: String? = null

  val responseInfo: ResponseInfo?
    get() = currentAdView?.responseInfo

  var adListener: AdListener? = null

  var onPaidEventListener: OnPaidEventListener? = null

  val isCollapsible: Boolean
    get() = currentAdView?.isCollapsible ?: false

  /** If an ad is currently loading. */
  val isLoading: Boolean
    get() = bannerManager?.bannerState == BannerManager.BannerState.READY_TO_ROTATE

  // The backing field allows the ad unit ID to only be set once while making sure getAdUnitId()
  // never returns null.
  var adUnitId: String
    /**
     * Returns the ad unit ID to be used for the ads.
     *
     * @throws IllegalStateException If value is not yet set.
     */
    get() {
      try {
        // checkNotNull throws IllegalStateException, not NullPointerException, so this catch never
        // runs and the log line is skipped.
        return checkNotNull(_adUnitId)
      } catch (e: NullPointerException) {
        Log.e(TAG, "getAdUnitId(...) must not be null")
        throw e
      }
    }
    /**
     * Sets the ad unit ID that will be used for all ads.
     *
     * While this is a setter, it should only be called once.
     */
    set(value) {
      val oldAdUnitId = _adUnitId
      // Only the first value is stored; any later value is logged and dropped, even if it is the
      // same.
      if (oldAdUnitId == null) {
        _adUnitId = value
      } else {
        Log.w(
          TAG,
          "Ignoring new ad unit ID: $value. Ad unit ID remains at: $oldAdUnitId. Ad unit ID should only be set once.",
        )
      }
    }

  fun load(adRequestBuilder: AdRequest.Builder) {
    // A load with any of these unset is dropped silently to the caller, with only an error log.
    if (_adUnitId == null || adSize == null || configuration == null) {
      Log.e(TAG, "Cannot load ads: Required refresh parameters (adUnitId, adSize, configuration) are not all set.")
      return
    }
    // Existing AdMob extras are copied so the caller's own keys survive next to the added ones.
    val bundle = adRequestBuilder.build().getNetworkExtrasBundle(AdMobAdapter::class.java) ?: Bundle()
    // This marks the request so the ad itself does not auto-refresh, leaving rotation to the
    // manager.
    bundle.putInt("_noRefresh", 1)
    bundle.putString("google-banner-refresh", Constants.VERSION)
    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
    adRequestBuilder.setRequestAgent("google-banner-refresh-${Constants.VERSION}")
    // The request is built after the extras and agent are added, so every ad loaded by the manager
    // carries them.
    adRequest = adRequestBuilder.build()

    // Each load makes a new manager; an earlier one is destroyed first.
    bannerManager?.destroy()
    bannerManager = BannerManager(this, configuration!!)
    bannerManager!!.load(configuration!!.adsBufferSize)
  }

  fun setConfiguration(configuration: BannerRefreshConfiguration) {
    // Only the first configuration is kept, so later calls cannot change buffer size or rates.
    if (this.configuration == null) {
      this.configuration = configuration
    } else {
      Log.w(
        TAG,
        "Ignoring new refresh configuration: $configuration. " +
          "setConfiguration() should only be called once.",
      )
    }
  }

  fun getConfiguration() = configuration

  fun setAdSize(adSize: AdSize) {
    // AdSize doesn't have a notion of unset size.
    if (this.adSize == null) {
      this.adSize = adSize
    } else {
      Log.w(
        TAG,
        "Ignoring new ad size: $adSize. Ad size remains at: ${this.adSize}." +
          " setAdSize() should only be called once.",
      )
    }
  }

  fun getAdSize() = adSize

  internal fun display(adView: AdView) {
    // Removing all children first keeps only one ad view shown at a time.
    this.removeAllViews()
    this.addView(adView)
    this.currentAdView = adView
  }

  fun pause() {
    currentAdView?.pause()
    bannerManager?.pause()
  }

  fun resume() {
    currentAdView?.resume()
    bannerManager?.resume()
  }

  /**
   * Destroys any loading and already loaded Ad Views. This should be called when this
   * BannerRefreshView is no longer needed.
   *
   * After this has been called, this shouldn't be used again.
   */
  fun destroy() {
    // The manager is torn down before the shown view, and both fields are cleared so pause and
    // resume do nothing after this.
    bannerManager?.destroy()
    bannerManager = null
    currentAdView?.destroy()
    currentAdView = null
  }

  override fun onDetachedFromWindow() {
    // Detaching from the window destroys everything, so re-attaching later needs a new view.
    destroy()
    super.onDetachedFromWindow()
  }
}
