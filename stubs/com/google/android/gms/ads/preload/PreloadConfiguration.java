// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String mAdUnitId;
    private final AdFormat mAdFormat;
    private final AdRequest mAdRequest;

    private PreloadConfiguration(String adUnitId, AdFormat adFormat, AdRequest adRequest) {
        mAdUnitId = adUnitId;
        mAdFormat = adFormat;
        mAdRequest = adRequest;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public static class Builder {
        private final String mAdUnitId;
        private AdFormat mAdFormat;
        private AdRequest mAdRequest;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder setAdFormat(AdFormat adFormat) {
            mAdFormat = adFormat;
            return this;
        }

        public Builder setAdRequest(AdRequest adRequest) {
            mAdRequest = adRequest;
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(mAdUnitId, mAdFormat, mAdRequest);
        }
    }
}
