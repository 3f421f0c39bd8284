// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner that "loads" at once and shows as a plain yellow box with the word Ad; while noFill is
 * set, a request fails as with no ad to serve.
 */
public class AdView extends TextView {
    public static boolean noFill;
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    public AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 214, 0));
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (adSize.getWidth() * density));
        setHeight((int) (adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        if (mAdListener != null && noFill) {
            mAdListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
        } else if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }
}
