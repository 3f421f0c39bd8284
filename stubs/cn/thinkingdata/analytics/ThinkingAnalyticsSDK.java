// Stand-in for the ThinkingData analytics SDK (its server can't be had here): only the members called.
package cn.thinkingdata.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One instance per app id; it records the calibrated time and whether track logging is on. */
public class ThinkingAnalyticsSDK {
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();
    public static long calibratedTime;
    public static boolean trackLog;
    public final TDConfig config;
    private final String mDeviceId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return sharedInstance(TDConfig.getInstance(context, appId, serverUrl));
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = sInstances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.appId, sdk);
        }
        return sdk;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public static void calibrateTime(long timestamp) {
        calibratedTime = timestamp;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }
}
