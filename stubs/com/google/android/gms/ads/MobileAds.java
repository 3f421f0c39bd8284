// Stand-in for the AdMob SDK (an ad service, not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Preloaded ads are ready at once and refilled as soon as one is taken. */
public class MobileAds {
    /** ad unit id to the configuration it was preloaded with */
    public static final Map<String, PreloadConfiguration> preloaded = new HashMap<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }

    public static void startPreload(Context context, List<PreloadConfiguration> configurations) {
        for (PreloadConfiguration configuration : configurations) {
            preloaded.put(configuration.getAdUnitId(), configuration);
        }
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        Toast.makeText(context, "Ad Inspector", Toast.LENGTH_SHORT).show();
        listener.onAdInspectorClosed(null);
    }
}
