package com.google.android.ads.googlebannerrefresh

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps a cache of preloaded banners and rotates the displayed one after each impression plus a
 * per-ad-source refresh interval.
 */
internal class BannerManager(
    private val bannerRefreshView: BannerRefreshView,
    private val configuration: BannerRefreshConfiguration
) {

    /**
     * Main dispatcher keeps cache and state changes on one thread; SupervisorJob stops a failed
     * child from cancelling the other jobs.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal val bannerCache = BannerCache()
    internal val refreshBackoff = BannerRefreshBackoff(
        configuration.adsBufferSize,
        configuration.defaultRefreshRateInSeconds
    )
    internal var rotationJob: Job? = null
    internal var bannerState: BannerState = BannerState.READY_TO_ROTATE

    /**
     * Load new ads to fill the cache.
     *
     * @param amount The number of ads to load in the background.
     */
    fun load(amount: Int = 1) {
        repeat(amount) {
            val adView = AdView(bannerRefreshView.context)
            adView.adUnitId = bannerRefreshView.adUnitId
            bannerRefreshView.adSize?.let { adSize ->
                adView.setAdSize(adSize)
            }

            adView.adListener = createAdListener(adView)
            adView.setOnPaidEventListener { adValue ->
                bannerRefreshView.onPaidEventListener?.onPaidEvent(adValue)
            }
            adView.loadAd(bannerRefreshView.adRequest)
            scope.launch {
                // Newly requested ad needs to be added to the list of ads being loaded so
                // the buffer keeps an accurate count of pending ads.
                bannerCache.addUnloaded(adView)
            }
        }
    }

    internal suspend fun tryRotateBannerView() {
        bannerState = BannerState.READY_TO_ROTATE
        // With nothing loaded, the state stays READY_TO_ROTATE, so the next onAdLoaded displays
        // its ad immediately instead of waiting for a timer.
        val bannerAdView = bannerCache.popLoadedBannerAd() ?: return
        // Each displayed ad is replaced by one new request, keeping the number of cached and
        // pending ads constant.
        load()
        // Set before display so an onAdLoaded arriving meanwhile does not rotate a second ad onto
        // the screen.
        bannerState = BannerState.WAITING_FOR_IMPRESSION
        bannerRefreshView.display(bannerAdView)
    }

    internal fun createAdListener(adView: AdView) = object : AdListener() {

        override fun onAdLoaded() {
            scope.launch {
                refreshBackoff.resetBackoff()
                bannerCache.addLoaded(adView)
                // Display the first loaded ad right away when no ad is waiting to rotate.
                if (bannerState == BannerState.READY_TO_ROTATE && bannerCache.getLoadedSize() > 0)
                    tryRotateBannerView()
                bannerRefreshView.adListener?.onAdLoaded()
            }
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            scope.launch {
                bannerRefreshView.adListener?.onAdFailedToLoad(adError)
                // The wait uses the backoff value from before this failure; the increase only
                // affects the next failure, and any successful load resets it.
                val delay = refreshBackoff.getCurrentBackoffInSeconds();
                refreshBackoff.increaseBackoff()
                // Seconds are converted to milliseconds for delay.
                delay(delay * 1000L)
                // The same AdView is retried rather than replaced, so it stays counted as unloaded
                // in the cache.
                adView.loadAd(bannerRefreshView.adRequest)
            }
        }

        override fun onAdImpression() {
            scope.launch {
                // Impressions from ads that are not on screen are forwarded but never start the
                // refresh timer.
                if (adView != bannerRefreshView.currentAdView) {
                    Log.d(
                        "BannerRefresh",
                        "An impression was recorded before the ad was placed on screen."
                    )
                    bannerRefreshView.adListener?.onAdImpression()
                    return@launch
                }
                if (rotationJob?.isActive == true) {
                    // We've already been waiting for the timer, no need to start a new one.
                    // We do this check after the compare to the currently displayed ad in case
                    // the ad was not fully loaded when display was called. This prevents the
                    // wrong ad from setting the timer.
                    bannerRefreshView.adListener?.onAdImpression()
                    return@launch
                }
                val adSourceId = adView.responseInfo?.loadedAdapterResponseInfo?.adSourceId
                // Falls back to the default rate when the response has no adapter info, no ad
                // source id, or an id without a configured rate.
                val refreshRate = adSourceId?.let { id ->
                    configuration.adSourceRefreshRatesInSeconds[id]
                            ?: configuration.defaultRefreshRateInSeconds
                } ?: configuration.defaultRefreshRateInSeconds
                Log.d("BannerRefresh", "Refresh interval is set to $refreshRate seconds.")

                bannerState = BannerState.ACTIVE;
                // Only one rotation timer runs at a time; the check above returns early while this
                // job is active, so repeated impressions don't shorten the interval.
                rotationJob = scope.launch {
                    delay(refreshRate * 1000L)
                    tryRotateBannerView()
                    rotationJob = null;
                }

                bannerRefreshView.adListener?.onAdImpression()
            }
        }


        // Remaining events are forwarded unchanged to the view's listener.
        override fun onAdOpened() {
            bannerRefreshView.adListener?.onAdOpened()
        }

        override fun onAdClicked() {
            bannerRefreshView.adListener?.onAdClicked()
        }

        override fun onAdClosed() {
            bannerRefreshView.adListener?.onAdClosed()
        }

        override fun onAdSwipeGestureClicked() {
            bannerRefreshView.adListener?.onAdSwipeGestureClicked()
        }
    }

    fun pause() {
        bannerCache.pause()
    }

    fun resume() {
        bannerCache.resume()
    }

    fun destroy() {
        bannerCache.destroy()
        // Cancelling the scope also cancels the rotation timer and any pending retry delays.
        scope.cancel()
        rotationJob = null
    }

    enum class BannerState {
        READY_TO_ROTATE,
        WAITING_FOR_IMPRESSION,
        ACTIVE,
    }
}
