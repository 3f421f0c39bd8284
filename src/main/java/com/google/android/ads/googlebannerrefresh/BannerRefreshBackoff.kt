package com.google.android.ads.googlebannerrefresh

import kotlin.math.min
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Calculates and use the backoffs for requesting new banners. */
internal class BannerRefreshBackoff(unitInSeconds: Int, maxMultiplier: Int) {

  private val mutex = Mutex()
  /**
   * Both arguments are multiplied once at construction, so the cap is fixed for the life of this
   * object; e.g. a unit of 30 and a multiplier of 4 give a 120 second cap.
   */
  private val maxBackoffInSeconds = unitInSeconds * maxMultiplier
  private var currentBackoffInSeconds = INITIAL_BACKOFF_IN_SECONDS

  /** Resets the next backoff to the initial backoff. */
  suspend fun resetBackoff() {
    mutex.withLock { currentBackoffInSeconds = INITIAL_BACKOFF_IN_SECONDS }
  }

  /** Doubles the next backoff, capped at the max backoff. */
  suspend fun increaseBackoff() {
    mutex.withLock {
      // Doubling from 1 under a 120 cap goes 1, 2, 4, ..., 64, then stays at 120 on later calls.
      currentBackoffInSeconds = min(currentBackoffInSeconds * MULTIPLIER, maxBackoffInSeconds)
    }
  }

  /** Returns the next calculated backoff without changing it. */
  suspend fun getCurrentBackoffInSeconds(): Int {
    // Reads take the lock too, so a caller never sees a value halfway through an update.
    mutex.withLock {
      return currentBackoffInSeconds
    }
  }

  private companion object {
    const val INITIAL_BACKOFF_IN_SECONDS = 1
    const val MULTIPLIER = 2
  }
}
