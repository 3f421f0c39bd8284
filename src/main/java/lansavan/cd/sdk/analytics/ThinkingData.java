/*
 * Adds common device and app fields to each event and forwards events and user properties to
 * CaltaNixCenter, ignoring any exception. active stores the key and then, on a background thread,
 * fills the shared static fields: package name, advertising id, plugin and app versions, and
 * language. The same thread updates the play-day and retention-day counters in preferences, sets
 * them as user properties and sends new_session. sendEvent reads those statics, so an event sent
 * before the thread finishes carries empty strings or zeros.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import lansavan.cd.sdk.caltanix.CaltaNixCenter;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.Tools;

public class ThinkingData {

    private static String lan = "";

    private static String packageName = "";

    private static String pluginVersion = "";

    private static String mAppKey;

    private static WeakReference<Activity> weakActivity;

    private static String idfa = "";

    /**
     * The number of distinct calendar days with a start, kept as appPlayDay.
     */
    private static int mPlayDay = 0;

    /**
     * Calendar days from the first recorded install time to this start.
     */
    private static int mRetentionDay = 0;

    private static int pluginCode;

    private static int appCode;

    public static void active(final Activity context, String appKey, String url, boolean debugMode) {
        mAppKey = appKey;
        weakActivity = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                packageName = context.getPackageName();
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    idfa = (info == null ? null : info.getId());
                } catch (Exception e) {
                }
                pluginVersion = Tools.getPluginVersion(context);
                pluginCode = Tools.getPluginVersionCode(context);
                appCode = Tools.getGameBuildCode(context);
                lan = getSysLanguage();

                SharedPreferencesUtils utils = new SharedPreferencesUtils(context,"analysis");

                // Sent once, then the flag is cleared. It carries the day counters from before
                // this run updates them.
                boolean newDevice=utils.get("new_device",true);
                if(newDevice){
                    sendEvent("new_device",null);
                    utils.put("new_device",false).apply();
                }

                utils = new SharedPreferencesUtils(context, "app_data");
                long installTime = utils.get("installTime", 0L);
                if (installTime == 0L) {
                    installTime = System.currentTimeMillis();
                    utils.put("installTime", installTime);
                }
                long startTime = utils.get("appStartTime", 0L);
                mPlayDay = utils.get("appPlayDay", 1);
                // Counts calendar days between the two times; the first start has no last start
                // time (0) and stays at day 1.
                long gap = Tools.getDataGapCount(startTime, System.currentTimeMillis());
                if (startTime != 0L && gap > 0) {
                    // a start on a later day than the last start counts as another play day
                    mPlayDay++;
                    // For example, a stored value of 4 with the last start yesterday becomes 5. A
                    // second start on the same day leaves it at 5.
                    utils.put("appPlayDay", mPlayDay);
                }
                // Updated on every activation, so the gap always measures from the previous
                // activation.
                utils.put("appStartTime", System.currentTimeMillis()).apply();

                // For example, an install three calendar days ago gives 3, and a start on the
                // install day gives 0.
                mRetentionDay = Tools.getDataGapCount(installTime, System.currentTimeMillis());

                JSONObject data = new JSONObject();
                try {
                    data.put("sdk_update_version", Tools.getGameVersionCode(context));
                    data.put("sdk_update_version_build", Tools.getGameBuildCode(context));
                    data.put("sdk_update_date", new Date());
                    data.put("sdk_play_day", mPlayDay);
                    data.put("sdk_retention_day", mRetentionDay);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setUserProperty(data);
                sendEvent("new_session", null);
            }
        }).start();
    }

    public static void setUserProperty(JSONObject jsonObject) {
        try {
            CaltaNixCenter.userPropertySet(jsonObject);
        } catch (Exception e) {
        }
    }

    public static void setAddedProperty(JSONObject jsonObject) {
        try {
            CaltaNixCenter.userPropertyAdd(jsonObject);
        } catch (Exception e) {
        }
    }

    public static void setOnceProperty(JSONObject jsonObject) {
        try {
            CaltaNixCenter.userPropertySetOnce(jsonObject);
        } catch (Exception e) {
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /**
     * Only drops the activity reference; the cached fields and counters stay.
     */
    public static void onDestroy() {
        weakActivity = null;
    }

    /**
     * Null or unparseable values give an object with only the common fields. Common fields
     * overwrite any caller keys with the same name. A null advertising id makes put remove idfa
     * instead of sending it.
     */
    public static void sendEvent(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(value);
        } catch (Exception e) {
            json = new JSONObject();
        }
        try {
            json.put("lan", lan);
            json.put("pn", packageName);
            json.put("tf_plugin_version", pluginVersion);
            json.put("idfa", idfa);
            json.put("sdk_play_day", mPlayDay);
            json.put("sdk_retention_day", mRetentionDay);
            json.put("app_code", appCode);
            json.put("sdk_code", pluginCode);
        } catch (Exception e) {
        }
        try {
            CaltaNixCenter.sendEvent(name, json);
        } catch (Exception e) {
        }

    }

    // lan
    private static String getSysLanguage() {
        // An English locale in the US gives "en"; only Chinese keeps the country.
        String lan_str = Locale.getDefault().getLanguage();
        String lan_country = Locale.getDefault().getCountry();
        // 中文附带地区，如 zh_TW、zh_HK、zh_CN
        if (lan_str.equals("zh")) {
            lan_str = lan_str + "_" + lan_country;
        }
        return lan_str;
    }

    protected static String getUserDistinctId(Context context) {
        String userDistinctId = "";
        try {
            // Any failure returns "".
            userDistinctId = CGThinkinggameHelper.getInstance().getDistinctId();
        } catch (Exception e) {

        }
        return userDistinctId;
    }

}
