/*
 * Connects the SDK's marketing layer to Firebase Analytics through one shared instance. Either
 * initialize, or inited after it checks a stored enable flag, creates the FirebaseAnalytics
 * object. The calls that set the user ID, user properties, events or consent skip their work while
 * that object is null, so nothing given before initialization is applied later.
 * setAnalyticsCollectionEnabled instead creates the object itself when it is missing. Events
 * arrive through onTraceData, are filtered by a channel bit, converted from JSON to a Bundle and
 * logged to Firebase, while diagnostic messages pass through traceRum to LogUtil.
 */
package com.caltanix.sdk.marketing.googleanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGGoogleanalyticsHelper extends BaseMarketingHelper {
    private static final String LOG_TAG = CGGoogleanalyticsHelper.class.getSimpleName();
    private static final String MODULE_VERSION = "8.3.0.0";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", MODULE_VERSION,0);
    /**
     * Created eagerly when the class loads, and getInstance returns this object, so every caller
     * shares the Firebase handle below.
     */
    private static final CGGoogleanalyticsHelper instance = new CGGoogleanalyticsHelper();
    /**
     * Local storage key for the enable flag; inited reads it with a default of true when nothing
     * has been saved.
     */
    public static final String KEY_ANALYTICS_ENABLE = "KEY_ANALYTICS_ENABLE";
    /**
     * Stays null until initialize runs, and the methods below test it to tell whether Firebase is
     * ready.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private static CGLogUtil mLogUtil = new CGLogUtil("marketing",LOG_TAG);

    @Override
    public void initialize(JSONObject configJsonObj) throws Exception {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("Module:%s,Version:%s",LOG_TAG, SUB_MODULE_VERSION)).build());
        if (configJsonObj.has("enable")) {
            // The flag is stored only when the key is present. getBoolean throws JSONException
            // when the value is neither a boolean nor the string true or false, and that ends
            // initialize before Firebase is created.
            LocalStorageUtils.save(ContextConstantUtils.getCurrentContext(), KEY_ANALYTICS_ENABLE, configJsonObj.getBoolean("enable"));
        }
        // An existing instance is reused, so calling initialize again does not create a second
        // one.
        if(mFirebaseAnalytics ==null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ContextConstantUtils.getCurrentContext());
        }
        // moduleInitialized comes from BaseMarketingHelper and is the value isModuleInitialized
        // reports.
        moduleInitialized = (mFirebaseAnalytics!=null);
        if (moduleInitialized){
            // The app instance ID arrives asynchronously, so cg_faid is set some time after
            // initialize returns. A failed task is ignored without any log.
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String appInstanceId = task.getResult();
                        // An empty or null result only logs, and cg_faid keeps its previous value.
                        if(!TextUtils.isEmpty(appInstanceId)){
                            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Scaffold-faid:" + appInstanceId);
                            ContextConstantUtils.setNormalKV("cg_faid",TextUtils.isEmpty(appInstanceId)?"":appInstanceId);
                        }else {
                            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG, "FirebaseAnalytics appInstanceId: null");
                        }
                    }
                }
            });
        }
        // Logged at error level whatever the outcome, with true or false in the message.
        traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.e).logs("google analytics opened:"+moduleInitialized).build());
    }

    public void inited(Context applicationContext) {
        try{
            // If reading the flag throws, the catch below logs the error and execution continues
            // to initialize, so a storage failure leaves analytics on.
            boolean inited = LocalStorageUtils.retrieveBoolean(applicationContext, KEY_ANALYTICS_ENABLE, true);
            if (!inited) {
                traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("google analytics close").build());
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }

        try {
            // An empty config has no "enable" key, so this call leaves the stored flag unchanged.
            initialize(new JSONObject());
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("google analytics opened").build());
        } catch (Exception e){
            e.printStackTrace();
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.e).logs(e.getMessage()).build());
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject eventParams, int whichDataChannel) {
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("[century game] google analytics onTraceData whichDataChannel:%d, whichDataChannel & CGDataChannelType.ADJUST:%d", whichDataChannel, whichDataChannel & 0x20)).build());

        // -1: all channels, 0x20: this module's channel bit
        if (whichDataChannel == -1 || (whichDataChannel & 0x20) != 0) {
            // With whichDataChannel 0x21, 0x21 & 0x20 is 0x20 and the event is sent. With 0x01 the
            // result is 0 and the event is dropped.
            traceEvent(eventName, eventParams);
        }
    }

    @Override
    public void onUserLogin(String openId) {
        if (null != mFirebaseAnalytics){
            // A login that happens before Firebase exists is dropped, not queued.
            mFirebaseAnalytics.setUserId(openId);
        }
    }

    @Override
    public boolean isModuleInitialized() {
        return moduleInitialized;
    }

    public static CGGoogleanalyticsHelper getInstance() {
        return instance;
    }

    /**
     * Each value is sent as its String.valueOf text, so numbers and booleans become strings and a
     * nested object becomes its JSON text. If looking up a key throws, that key is skipped and the
     * loop moves on.
     */
    public void setUserPropertis(JSONObject userProperties){
        if(mFirebaseAnalytics==null){
            mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("setUserPropertis")
                    .eTag("marketing-call-init")
                    .eventParams(userProperties!=null?userProperties.toString():null).logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null").build());
            return;
        }
        Iterator<String> iterator = userProperties.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                mFirebaseAnalytics.setUserProperty(key,String.valueOf(userProperties.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void traceEvent(String eventName, JSONObject eventParams) {
        if(mFirebaseAnalytics==null){
            mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("traceEvent")
                    .eTag("marketing-call-init")
                    .eventParams(eventName).logs("[caltanix] GoogleAnalytics setUserPropertis fail:mFirebaseAnalytics ==null").build());
            return;
        }
        // A null eventParams gives an empty Bundle, so the event is still logged, with no
        // parameters.
        Bundle bundle = jsonToBundle(eventParams);
        if (eventParams == null){
            mFirebaseAnalytics.logEvent(eventName, bundle);
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("google analytics trace data eventname:%s , eventParams:null",eventName)).build());
        }else {
            mFirebaseAnalytics.logEvent(eventName, bundle);
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs(String.format("google analytics trace data eventname:%s , eventParams:%s",eventName, bundle.toString())).build());
        }
    }

    @Override
    public void traceRum(CGNormalReportLog cgNormalReportLog) {
        // Null logs are ignored rather than passed to LogUtil.
        if (null != cgNormalReportLog){
            LogUtil.terminal(cgNormalReportLog);
        }
    }

    /**
     * json to bundle
     */
    public Bundle jsonToBundle(JSONObject jsonObject) {
        // Only String, Long, Integer, Boolean, Float and Double values are copied. Nested objects,
        // arrays and JSONObject.NULL are left out without a log. For {"a":"x","b":1,"c":[1]}, the
        // Bundle holds a and b only.
        Bundle bundle = new Bundle();
        if (jsonObject == null){
            return bundle;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                Object object = jsonObject.get(key);
                if (object instanceof String){
                    bundle.putString(key, (String) object);
                }else if (object instanceof Long){
                    bundle.putLong(key, (Long) object);
                }else if (object instanceof Integer){
                    bundle.putInt(key, (Integer) object);
                }else if (object instanceof Boolean){
                    bundle.putBoolean(key, (Boolean) object);
                }else if (object instanceof Float){
                    bundle.putFloat(key, (Float) object);
                }else if (object instanceof Double){
                    bundle.putDouble(key, (Double) object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public void setAnalyticsCollectionEnabled(boolean setEnabled){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("setAnalyticsCollectionEnabled").logs(String.format("setAnalyticsCollectionEnabled start, enabled = %b", setEnabled)).build());
        try {
            // Saves true whatever setEnabled is, so a later call to inited still creates Firebase.
            // Collection itself is switched on or off by the Firebase call below.
            LocalStorageUtils.save(ContextConstantUtils.getCurrentContext(), KEY_ANALYTICS_ENABLE, true);
            if(mFirebaseAnalytics ==null){
                // If initialize throws, or leaves mFirebaseAnalytics null so that the next line
                // throws, the catch below logs the failure.
                initialize(new JSONObject());
            }
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(setEnabled);
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logType(CGLog.LogType.rum)
                    .methodName("setAnalyticsCollectionEnabled")
                    .logs(String.format("google analytics set collection enabled success:%b", setEnabled))
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).methodName("setAnalyticsCollectionEnabled").logs(String.format("google analytics set collection enabled failed:%s", Log.getStackTraceString(e))).build());
        }
    }

    /**
     * Each flag maps to the consent type of its name; true grants and false denies. Nothing is
     * applied or kept if Firebase is not yet created.
     */
    public void setConsentByInvoke(boolean adStorage, boolean adUserData, boolean adPersonalization, boolean analyticsStorage) {
        LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG, String.format("[CG-CMP-FUNC] call [setConsentByInvoke] firebase setConsent adStorage(%b) adUserData(%b) adPersonalization(%b) analyticsStorage(%b)",adStorage,adUserData,adPersonalization,analyticsStorage));
        if(mFirebaseAnalytics!=null){
            // A fresh map is built on each call and handed to Firebase. This class keeps no copy,
            // so every call must pass all four flags.
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new HashMap<>(4);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStorage? FirebaseAnalytics.ConsentStatus.GRANTED: FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adUserData? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adPersonalization? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            mFirebaseAnalytics.setConsent(consentSettings);
            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG, "[CG-CMP-FUNC] call setConsentByInvoke finish.");
        }else {
            // Consent given in this state is lost. The call must be repeated after initialize for
            // the settings to reach Firebase.
            LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG, "[CG-CMP-FUNC] call setConsentByInvoke. mFirebaseAnalytics==null");
            traceRum(new CGNormalReportLog.Builder(LOG_TAG,CGBaseLogBean.MARKETING_MODULE).logLevel(CGLog.LogLevel.e).logs("[CG-CMP-FUNC] call setConsentByInvoke. mFirebaseAnalytics==null").build());
        }
    }
}
