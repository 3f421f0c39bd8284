/*
 * Holds the log tag and the version sent with ad requests.
 */
package com.google.android.ads.googlebannerrefresh

object Constants {
  const val TAG = "BannerRefresh"
  const val VERSION = "1.2.0"
}
