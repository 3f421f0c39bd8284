/*
 * Sends the app's analytics events and user properties through the AnalyticsControl senders named
 * for Facebook, Firebase, ThinkingData and AppsFlyer, and collects device ids and a deferred deep
 * link. initAnalytics must run before properties are set, because SendPropertyForTask passes the
 * stored mActivity. The FCM token, Firebase instance id and Adjust id all arrive through
 * asynchronous callbacks, and each non-empty value is stored as a plain user property. The event
 * id in a deferred deep link is either sent to Unity at once or kept in a buffer that
 * getFbDeferredBuffer returns later.
 */
package lansavan.cd.sdk.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class AnalyticsCenter {

    /**
     * Holds the event id taken from the deferred deep link until it is read; it is set to "" once
     * it has been sent to Unity.
     */
    private String mFacebookDeferredReceiveBuffer;
    public String getFbDeferredBuffer(){
        return mFacebookDeferredReceiveBuffer;
    }
    public void setFbDeferredBuffer(@NonNull String content){
        mFacebookDeferredReceiveBuffer = content;
    }

    /**
     * 0 means time has not been calibrated yet, and only the first non-zero value is accepted.
     */
    private long mTimeStamp;

    private Activity mActivity;
    /**
     * Shared empty Bundle used in place of event JSON that does not convert, so the Facebook and
     * Firebase senders never get a null bundle from SendAnalyticsEventForTask.
     */
    private Bundle mDefaultEmptyBundle;
    private NativeEvent mNativeEvent;

    public AnalyticsCenter(){
        if (mDefaultEmptyBundle == null)
            mDefaultEmptyBundle = new Bundle();
        if (mNativeEvent == null)
            mNativeEvent = new NativeEvent();
    }

    public void initAfterConstruct(){
    }

    public void initAnalytics(Activity activity){
        try {
            this.mActivity = activity;

            // 激活thinking sdk
            boolean isDebug = false;
            // In debug builds the shared ThinkingData instance is created first with the
            // configured key and collection server, only so that its device id can be logged;
            // isDebug is then passed on.
            if (Tools.isApkInDebug(activity)) {
                ThinkingAnalyticsSDK instance = ThinkingAnalyticsSDK.sharedInstance(activity,
                        activity.getResources().getString(ResourcesHelper.getStringId(activity, "sdk_thinkingdata_key")),
                        "https://collect.example");
                LogCenter.eTest("tga deviceId: " + instance.getDeviceId());
                isDebug = true;
            }
            // The ThinkingData key is read from the string resource named "sdk_thinkingdata_key",
            // found by name at run time.
            AnalyticsControl.activeThinkingData(activity,
                    activity.getResources().getString(ResourcesHelper.getStringId(activity, "sdk_thinkingdata_key")), isDebug);
            String distinctId = AnalyticsControl.getUserDistinctId(activity);
            if (!TextUtils.isEmpty(distinctId)) {
                LogCenter.eTest("tga distinct_id :" + distinctId);
                SendProperty("u_tga_distinctid", distinctId, 0);
            }

            //FCM ID
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                LogCenter.eTest("Fetching FCM registration token failed");
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            LogCenter.eTest("FcmToken: " + token);
                            if (!TextUtils.isEmpty(token)) {
                                SendProperty("u_firebase_regis_token", token, 0);
                            }
                        }
                    });
        }catch (Exception e) {
            e.printStackTrace();
            LogCenter.eTest(e.getMessage());
        }
    }

    public void sendPreEvent() {
        // Both id lookups report asynchronously, and each one sets a property only if its value is
        // non-empty.
        FirebaseBridge.getFirebaseAppInstanceId((faid)->{
            if (!TextUtils.isEmpty(faid)) {
                SendProperty("faid", faid, 0);
                LogCenter.eTest("faid: " + faid);
            }
        });

        CGAdjustHelper.getInstance().requestAdjustId(new CGAdjustHelper.RequestADIDCallback() {
            @Override
            public void onRequestADID(String adid) {
                if (!TextUtils.isEmpty(adid)) {
                    SendProperty("ajid", adid, 0);
                    LogCenter.eTest("ajid: " + adid);
                }
            }
        });

    }

    public void SendLaunchEvent(String eventName, String key, String value) {
    }

    /**
     * The activity argument is ignored; the AppsFlyer sender gets mActivity from initAnalytics
     * instead.
     */
    public void SendLaunchEvent(Activity activity, String eventName) {
        SendLaunchEventForTask(eventName);
    }

    public void init(Activity activity) {
        AnalyticsControl.requestDeepLink(activity, (deeplink) -> {
            LogCenter.eTest("deferredDeeplink value: " + deeplink);
            if (!TextUtils.isEmpty(deeplink)) {
                try {
                    String[] hosts = deeplink.split("event_id=");
                    if (hosts != null && hosts.length > 1 && !TextUtils.isEmpty(hosts[1])) {
                        SDKManager.getInstance().getIntentcenter().setLaunchType(4);
                        LogCenter.eTest("host value: " + hosts[1]);
                        String[] datas = hosts[1].split("_color");
                        if (datas != null && datas.length > 0 && !TextUtils.isEmpty(datas[0])) {
                            mFacebookDeferredReceiveBuffer = datas[0];
                            LogCenter.eTest("buffer = " + mFacebookDeferredReceiveBuffer + ", " + SDKManager.UnityInitFlag);
                            // If the Unity side is not ready yet, the id stays in the buffer to be
                            // read later through getFbDeferredBuffer; otherwise it is sent and the
                            // buffer is cleared.
                            if (SDKManager.UnityInitFlag) {
                                SDKManager.getInstance().send2Unity("DeferredDeepLinkCallBack", mFacebookDeferredReceiveBuffer);
                                mFacebookDeferredReceiveBuffer = "";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void SendAnalyticsEvent(final String key, final String json)
    {
        SendAnalyticsEventForTask(key, json);
    }

    public void SendProperty(String key, String value, int type) {
        SendPropertyForTask(key, value, type);
    }

    public void SendPurchaseEvent(Activity activity, final double price, final String currencyCode, final String eventString) {
        AnalyticsControl.sendPurchaseEvent(activity, price, currencyCode, eventString);

        LogCenter.eTest(String.format("Purchase Event: price = %s, currencyCode = %s, json = %s", price, currencyCode, eventString));
    }

    public void SendNativeEvent(Activity  activity) {
        //上报安装包列表
        if (mNativeEvent != null) {
            // The content comes from NativeEvent and is stored as a user property only if it is
            // non-empty.
            String content = mNativeEvent.getEnemyInstallEventContent(activity);
            if (!TextUtils.isEmpty(content)) {
                SendProperty("u_preference_list", content, 0);
            }
        }
    }

    // 上报数据到tga
    public void Send2TGA(String eventName, String eventString) {
        AnalyticsControl.sendThinkingDataEventByJson(eventName, eventString);
    }

    public void SendAnalyticsEventForTask(String key, String json)
    {
        // The JSON is converted once to a Bundle for Facebook and Firebase, ThinkingData gets the
        // raw string, and AppsFlyer gets no parameters.
        Bundle bundle = Tools.jsonString2Bundle(json);
        if (bundle == null)
            bundle = mDefaultEmptyBundle;

        AnalyticsControl.sendFacebookEvent(key, bundle);
        AnalyticsControl.sendFirebaseEvent(key, bundle);
        AnalyticsControl.sendThinkingDataEventByJson(key, json);
        AnalyticsControl.sendAppsFlyerEvent(mActivity, key, null);

        LogCenter.eTest("AllAnalytics", String.format("key = %s, value = %s", key, json));
    }

    public static void sendFirebaseStandardEvent(String eventName, Bundle bundle) {
        AnalyticsControl.sendFirebaseStandardEvent(eventName, bundle);
    }

    /**
     * Type 0 sets the value, type 1 adds it as an integer, e.g. "3" adds 3, and type 2 sets it
     * only once. Any other type is just logged, and a non-numeric value with type 1 throws
     * NumberFormatException from Integer.valueOf.
     */
    public void SendPropertyForTask(String key, String value, int type)
    {
        // 设置用户数据
        switch (type) {
            case 0:
                AnalyticsControl.setUserProperty(mActivity, key, value);
                break;
            case 1:
                AnalyticsControl.setAddedProperty(mActivity, key, Integer.valueOf(value));
                break;
            case 2:
                AnalyticsControl.setOnceProperty(mActivity, key, value);
                break;
        }
        LogCenter.eTest("ThinkingAnalytics setProperty", String.format("key = %s, value = %s", key, value));
    }
    public void SendLaunchEventForTask(String eventName)
    {
        // Launch events carry no parameters, and they go to Firebase, AppsFlyer and Facebook but
        // not to ThinkingData.
        AnalyticsControl.sendFirebaseEvent(eventName, null);
        AnalyticsControl.sendAppsFlyerEvent(mActivity, eventName, null);
        AnalyticsControl.sendFacebookEvent(eventName, null);
    }

    public void setTGATimeStamp(long time) {
        // The first non-zero time wins; later calls and a time of 0 are ignored.
        if (mTimeStamp != 0)
            return;
        if (time != 0) {
            mTimeStamp = time;
            ThinkingAnalyticsSDK.calibrateTime(mTimeStamp);
        }
    }

    /**
     * The lifecycle hooks forward directly to AnalyticsControl.
     */
    public void onDestroy() {
        AnalyticsControl.onDestroy();
    }

    public void onPause() {
        AnalyticsControl.onPause();
    }

    public void onResume() {
        AnalyticsControl.onResume();
    }


    /**
     * These static helpers do not need an instance, so they can be called before any
     * AnalyticsCenter exists, e.g. from an Application.
     */
    public static void initAnalyticsWithAFCallback(Application application, AFAttributionANDDeepLinkListener listener) {
        AnalyticsControl.initAnalyticsWithAFCallback(application, listener);
    }
    public static String getDeepLink() {
        return AnalyticsControl.getDeepLink();
    }
    public static String getUserDistinctId(Context context) {
        return AnalyticsControl.getUserDistinctId(context);
    }
}
