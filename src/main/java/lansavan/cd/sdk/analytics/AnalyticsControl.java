/*
 * Routes app analytics to Facebook, Firebase and the ThinkingData wrapper, and also tracks
 * sessions and stores a deferred deep link. Setup has two stages. initAnalyticsWithAFCallback
 * registers the lifecycle listener, starts the Facebook and Firebase bridges when their classes
 * are present, starts install-referrer capture and restores the saved deep link.
 * activeThinkingData sets thinkingLog, which gates session events and ThinkingData lifecycle
 * forwarding, and starts the tick timer that feeds mSessionTime. The listener counts started
 * activities: when the count rises from zero a session opens, and when it falls to zero the
 * session closes. onDestroy clears the flags so that a later activation starts fresh.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.TimerTools;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsControl {

    /**
     * Set only by activeThinkingData and cleared by onDestroy. While it is false, no session
     * events are sent and the pause, resume and destroy calls are not forwarded to ThinkingData.
     */
    private static boolean thinkingLog = false;

    /**
     * Holds back new_session for the first foregrounding after activation, because
     * ThinkingData.active sends its own new_session; onDestroy resets it.
     */
    private static boolean isFirst = true;

    /**
     * Timer ticks since the current session opened. It is zeroed when the started-activity count
     * rises from zero and after each close event is sent.
     */
    private static long mSessionTime = 0;

    /**
     * When it is non-null and holds the event name, sendFacebookEvent also logs the mapped name as
     * a second event with the same bundle.
     */
    private static HashMap<String, String> mReflectMap;

    /**
     * The deferred deep link. It is loaded from the "user" preferences at init, replaced and saved
     * when Facebook returns a link, and reset to "" by onDestroy.
     */
    private static String mUrl = "";

    /**
     * Counts started activities, not resumed ones: it goes up in onActivityStarted and down in
     * onActivityStopped.
     */
    public static int resumeActivityCount = 0;

    private static Application.ActivityLifecycleCallbacks mTotalActivityCountListener = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // With the usual Android ordering, the next activity starts before the previous one
            // stops, so switching screens moves the count 1→2→1 and opens no session. Only a
            // return from the background passes through zero.
            if (resumeActivityCount == 0 && thinkingLog) {
                mSessionTime = 0;
                // The first foregrounding after activation sends nothing here; each later return
                // from the background sends new_session.
                if (!isFirst) {
                    ThinkingData.sendEvent("new_session", null);
                }
                isFirst = false;
            }
            resumeActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            resumeActivityCount--;
            // The session closes only when the last started activity stops; sendCloseSessionEvent
            // then drops sessions shorter than 2 ticks.
            if (resumeActivityCount == 0 && thinkingLog) {
                sendCloseSessionEvent();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public static void initAnalyticsWithAFCallback(Application application, final AFAttributionANDDeepLinkListener listener) {
        if (application == null) {
            return;
        }
        // Session counting only sees activities started after this registration.
        application.registerActivityLifecycleCallbacks(mTotalActivityCountListener);

        // activateApp runs before init, so the Facebook SDK is initialized before the logger is
        // created.
        if (FacebookBridge.support())
            FacebookBridge.activateApp(application);

        if (FacebookBridge.support())
            FacebookBridge.init(application);

        if (FirebaseBridge.support())
            FirebaseBridge.init(application);

        // The referrer lookup is wrapped so that a failure to bind the client does not stop the
        // rest of setup.
        if (GooglePlayInstallReferrer.support()) {
            try {
                GooglePlayInstallReferrer.setInstallReferrerClient(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Firebase receives a session event at each init, logged as new_session_fba because
        // sendFirebaseEvent adds the suffix.
        sendFirebaseEvent("new_session", null);
        SharedPreferencesUtils utils = new SharedPreferencesUtils(application, "user");
        // Restores a link saved by an earlier requestDeepLink, so getDeepLink can return it before
        // any new fetch.
        mUrl = utils.get("DeepLinkUrl", "");
    }

    /**
     * The listener fires only when Facebook returns a link with a target URI. The URL is then
     * cached in mUrl, saved under DeepLinkUrl in the "user" preferences, and passed on. Without
     * Facebook nothing happens and the listener is never called.
     */
    public static void requestDeepLink(final Context context, final OnCallBackListener listener) {
        if (context == null) {
            return;
        }
        if (FacebookBridge.support())
            FacebookBridge.requestDeepLink(context, new OnCallBackListener() {
                @Override
                public void onCallBack(String value) {
                    mUrl = value;
                    SharedPreferencesUtils utils = new SharedPreferencesUtils(context, "user");
                    utils.put("DeepLinkUrl", mUrl).apply();
                    if (listener != null) {
                        listener.onCallBack(mUrl);
                    }
                }
            });
    }

    public static void activeThinkingData(final Activity activity, String appKey, boolean debug) {
        activeThinkingData(activity, appKey, "https://collect.example", debug);
    }

    public static void activeThinkingData(final Activity activity, String appKey, String url, boolean debug) {
        // A missing activity, key or URL leaves thinkingLog false, so session tracking stays off.
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(url)) {
            return;
        }
        thinkingLog = true;
        ThinkingData.active(activity, appKey, url, debug);

        // Once the advertising ID arrives, it is stored in SDKManager.GAID and sent with the
        // device, user, version and registration fields through setOnceProperty. Any JSON failure
        // drops the whole set.
        Tools.requestAdvertisingId(activity, new OnCallBackListener() {
            @Override
            public void onCallBack(String value) {
                SDKManager.GAID = value;
                try {
                    JSONObject data = new JSONObject();
                    data.put("af_d_id", Tools.getDeviceId(activity));
                    data.put("idfa", value);
                    data.put("tf_uid", Tools.getUserId(activity));
                    data.put("sdk_register_version", Tools.getGameVersionCode(activity));
                    data.put("sdk_register_version_build", Tools.getGameBuildCode(activity));
                    data.put("sdk_register_date", new Date());
                    data.put("sdk_country_code", Tools.getSysCountry());
                    ThinkingData.setOnceProperty(data);
                } catch (Exception e) {

                }
            }
        });
        // The Firebase app instance id is recorded as the firebase_u_id property.
        if (FirebaseBridge.support())
            FirebaseBridge.setAppInstanceIdListener(new OnCallBackListener() {
                @Override
                public void onCallBack(String value) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("firebase_u_id", value);
                        ThinkingData.setOnceProperty(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        // The timer ticks once a second; mSessionTime is the session length in ticks, reset at
        // each new session and after each close event.
        TimerTools.startTimer(new OnCallBackListener() {
            @Override
            public void onCallBack(String value) {
                mSessionTime++;
            }
        });
    }

    public static void onPause() {
        if (thinkingLog) {
            ThinkingData.onPause();
        }
    }

    public static void onResume() {
        if (thinkingLog) {
            ThinkingData.onResume();
        }
    }

    /**
     * Stops ThinkingData forwarding and clears the cached link and the first-session flag.
     * resumeActivityCount and mSessionTime keep their values.
     */
    public static void onDestroy() {
        if (thinkingLog) {
            ThinkingData.onDestroy();
        }
        if (FacebookBridge.support())
            FacebookBridge.onDestroy();
        if (FirebaseBridge.support())
            FirebaseBridge.onDestroy();
        thinkingLog = false;
        mUrl = "";
        isFirst = true;
    }

    public static void sendAppsFlyerEvent(Context context, String eventName, Map<String, Object> eventValue) {

    }

    /**
     * Empty names are dropped. Nothing is sent when the Facebook SDK is absent or the logger has
     * not been created.
     */
    public static void sendFacebookEvent(String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (FacebookBridge.support()) {
            FacebookBridge.logEvent(eventName, bundle);
            if (mReflectMap != null && mReflectMap.containsKey(eventName)) {
                FacebookBridge.logEvent(mReflectMap.get(eventName), bundle);
            }
        }
    }

    /**
     * The bundle is flattened to JSON, and a null bundle becomes "{}". This sends even when
     * thinkingLog is false.
     */
    public static void sendThinkingDataEvent(String eventName, Bundle bundle) {
        JSONObject data = getJson(bundle);
        ThinkingData.sendEvent(eventName, data.toString());
    }

    /**
     * An empty or null value becomes "{}", so sendEvent receives a parseable empty object.
     */
    public static void sendThinkingDataEventByJson(String eventName, String value) {
        if (TextUtils.isEmpty(value)) {
            ThinkingData.sendEvent(eventName, "{}");
        } else {
            ThinkingData.sendEvent(eventName, value);
        }
    }

    /**
     * Adds "_fba" to the name: "level_up" is logged as "level_up_fba". sendFirebaseStandardEvent
     * sends names unchanged.
     */
    public static void sendFirebaseEvent(String eventName, Bundle bundle) {
        if (FirebaseBridge.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            FirebaseBridge.logEvent(eventName + "_fba", bundle);
        }
    }

    public static void sendFirebaseStandardEvent(String eventName, Bundle bundle) {
        if (FirebaseBridge.support()) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            FirebaseBridge.logEvent(eventName, bundle);
        }
    }

    public static void setFirebaseUserProperty(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (FirebaseBridge.support()) {
            FirebaseBridge.setUserProperty(key, value);
        }
    }

    /**
     * Copies each non-null bundle value under its key. A value that JSONObject rejects, such as a
     * NaN double, is skipped silently.
     */
    private static JSONObject getJson(Bundle bundle) {
        if (bundle == null) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        Object obj;
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            obj = bundle.get(key);
            if (obj != null) {
                try {
                    json.put(key, obj);
                } catch (Exception e) {

                }
            }
        }
        return json;
    }

    /**
     * Double, Long and Integer values keep their type; anything else, including booleans, nested
     * objects and JSON null, becomes a string. For example, {"qty":2,"price":1.5,"sku":"a"} gives
     * an int qty, a double price and a string sku. Bad or null JSON returns whatever was added
     * before the failure.
     */
    private static Bundle getEventBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                if (value instanceof Double) {
                    bundle.putDouble(key, Double.parseDouble(value.toString()));
                } else if (value instanceof Long) {
                    bundle.putLong(key, Long.parseLong(value.toString()));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, Integer.parseInt(value.toString()));
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
        }
        return bundle;
    }

    /**
     * Currency.getInstance throws for a null or unknown code; the catch logs the error and no
     * purchase is sent.
     */
    public static void sendPurchaseEvent(Context context, double price, String currencyCode, String other) {
        Bundle eventValue = getEventBundle(other);
        if (FacebookBridge.support()) {
            try {
                BigDecimal decimal = BigDecimal.valueOf(price);
                Currency currency = Currency.getInstance(currencyCode);
                FacebookBridge.logPurchase(
                        decimal,
                        currency,
                        eventValue
                );
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        }
    }

    /**
     * Firebase gets the property even when building the ThinkingData JSON fails.
     */
    public static void setUserProperty(Context context, String name, String val) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(name, val);
            setUserProperties(context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFirebaseUserProperty(name, val);
    }

    public static void setUserProperties(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        ThinkingData.setUserProperty(json);
    }

    /**
     * Added values must be numbers. A null context, an empty name or a null value is dropped.
     */
    public static void setAddedProperty(Context context, String name, Number val) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (val == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(name, val);
            setAddedProperties(context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAddedProperties(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        ThinkingData.setAddedProperty(json);
    }

    public static void setOnceProperty(Context context, String name, String val) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(name, val);
            setOnceProperties(context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnceProperties(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        ThinkingData.setOnceProperty(json);
    }

    /**
     * An empty id is ignored. The id goes to each present SDK, and is stored through Tools only
     * when an activity is given.
     */
    public static void setUserId(Activity activity, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (FacebookBridge.support())
            FacebookBridge.setUserID(userId);
        if (FirebaseBridge.support())
            FirebaseBridge.setUserID(userId);
        if (activity != null) {
            Tools.setUserId(activity, userId);
        }
    }

    public static String getDeepLink() {
        return mUrl;
    }

    /**
     * Returns "" for a null context.
     */
    public static String getUserDistinctId(Context context) {
        if (context != null) {
            return ThinkingData.getUserDistinctId(context);
        }
        return "";
    }

    /**
     * Sessions shorter than 2 ticks are not reported, and the next session start zeroes the
     * counter anyway. For example, after 30 ticks the event carries sdk_session_time 30 and the
     * counter restarts at 0 before sending.
     */
    public static void sendCloseSessionEvent() {
        if (mSessionTime < 2) {
            return;
        }
        if (thinkingLog) {
            try {
                JSONObject json = new JSONObject();
                json.put("sdk_session_time", mSessionTime);
                mSessionTime = 0;
                ThinkingData.sendEvent("sdk_close_session", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
