// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Sizes in dp. */
public class AdSize {
    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The anchored adaptive height: 15% of the screen height, kept between 50 and 90 dp. */
    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenDp = (int) (Math.max(dm.heightPixels, dm.widthPixels) / dm.density);
        return new AdSize(width, Math.max(50, Math.min(90, screenDp * 15 / 100)));
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
