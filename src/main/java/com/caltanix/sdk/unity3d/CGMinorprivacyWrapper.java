/*
 * Bridges the minor-privacy helper to Unity. Each public method parses the string sent from Unity,
 * hands the parsed value to CGMinorprivacyHelper, and turns the asynchronous answer into a JSON
 * message. Every message carries its callback name under CALLBACK_FUNCTION_NAME plus either result
 * fields or a serialized error. It is logged and then delivered through UnitSendMessage to the
 * callback stored by setDelegate. Results arriving while no callback is set are logged but
 * dropped.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.commoncallback.CallbackWithError;
import com.caltanix.sdk.compliancesuite.minorprivacy.CGMinorprivacyHelper;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.CGUserAgeInfo;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.CGUserAgeRuleInfo;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.RequestAgeRuleDataUrlListener;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.SetAgeInfoDelegate;
import com.caltanix.sdk.compliancesuite.minorprivacy.ageinfo.SetCustomRuleAgeInfoListener;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import java.util.Locale;

public class CGMinorprivacyWrapper implements Proguard {
    private static final String LOG_TAG = CGMinorprivacyWrapper.class.getSimpleName();
    /**
     * One static receiver serves every call; since UnitSendMessage reads it at send time,
     * replacing it also redirects answers to requests already in flight.
     */
    private static CGSDKUnityCallBack callBack;

    public static void UnitSendMessage(String msg){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                String.format(Locale.getDefault(), LOG_TAG+".unity UnitSendMessage:%s ,currentThread:%s", msg, Thread.currentThread().getName()));
        // Copying the field to a local keeps the null check and the call on one reference if
        // setDelegate runs on another thread meanwhile.
        CGSDKUnityCallBack unityCallBack = callBack;
        if(unityCallBack != null){
            unityCallBack.onCommonResult(msg);
        }
    }

    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                String.format("unity setDelegate unityCallBack:%s", unityCallBack !=null ? "non-null":"null"));
        callBack = unityCallBack;
    }

    // 回调相关
    private static final String CB_REQUEST_AGE_RULE_URL_SUCCESS = "OnRequestAgeRuleDataUrlSuccess";
    /**
     * Callback names written under CALLBACK_FUNCTION_NAME; the two listener-based requests get
     * separate success and failure names, while setAgeInfo and sendAccreditEmail use one name
     * each.
     */
    private static final String CB_REQUEST_AGE_RULE_URL_FAILED = "OnRequestAgeRuleDataUrlFailed";
    private static final String CB_SET_AGE_INFO = "OnSetAgeInfoCallback";
    private static final String CB_SEND_ACCREDIT_EMAIL = "OnSendAccreditEmailCallback";
    private static final String CB_CUSTOM_RULE_SUCCESS = "OnSetCustomRuleAgeInfoSuccess";
    private static final String CB_CUSTOM_RULE_FAILED = "OnSetCustomRuleAgeInfoFailed";
    // 返回字段
    private static final String FIELD_AGE_RULE_DATA_URL = "ageRuleURL";
    /**
     * The age rule URL is sent as a string and the adult flag as a JSON boolean.
     */
    private static final String FIELD_IS_ADULT = "adultTag";

    public static void setAgeInfo(String userInput){
        CGUserAgeInfo cgUserAgeInfo = CGUserAgeInfo.fromMessage(userInput);
        CGMinorprivacyHelper.getInstance().setAgeInfo(cgUserAgeInfo, new SetAgeInfoDelegate() {
            @Override
            public void onSetAgeInfoDelegate(CGError error) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_SET_AGE_INFO);
                // Success and failure share CB_SET_AGE_INFO, so the receiver tells them apart only
                // by whether the error field is present.
                if(error != null){
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                        String.format(CB_SET_AGE_INFO + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }
        });
    }

    public static void sendAccreditEmail(String accreditEmail){
        // As in setAgeInfo, one callback name covers every outcome and only the presence of the
        // error field differs.
        CGMinorprivacyHelper.getInstance().sendAccreditEmail(accreditEmail, new CallbackWithError() {
            @Override
            public void callbackWithError(CGError error) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_SEND_ACCREDIT_EMAIL);
                if(error != null){
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                            String.format(CB_SEND_ACCREDIT_EMAIL + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }
        });
    }

    public static void requestAgeRuleDataUrl(String ruleInfo){
        // Uses parseString rather than fromMessage, so this input follows CGUserAgeRuleInfo's
        // format rather than the age-info one.
        CGUserAgeRuleInfo cgUserAgeRuleInfo = CGUserAgeRuleInfo.parseString(ruleInfo);
        CGMinorprivacyHelper.getInstance().requestAgeRuleDataUrl(cgUserAgeRuleInfo, new RequestAgeRuleDataUrlListener() {
            @Override
            public void onRequestAgeRuleDataUrlSuccess(String ageRuleDataUrl) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_REQUEST_AGE_RULE_URL_SUCCESS);
                jsonObject.addProperty(FIELD_AGE_RULE_DATA_URL, ageRuleDataUrl);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                        String.format(CB_REQUEST_AGE_RULE_URL_SUCCESS + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }

            @Override
            public void onRequestAgeRuleDataUrlFailed(CGError error) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_REQUEST_AGE_RULE_URL_FAILED);
                // If the helper passes a null error, the message has no error field and its
                // callback name alone marks the failure.
                if(error != null){
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                        String.format(CB_REQUEST_AGE_RULE_URL_FAILED + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }
        });
    }


    public static void setCustomRuleAgeInfo(String userAgeInfo)
    {
        // Parsed with the same fromMessage as setAgeInfo, but answered through a success and
        // failure pair of callbacks rather than one.
        CGUserAgeInfo cgUserAgeInfo = CGUserAgeInfo.fromMessage(userAgeInfo);
        CGMinorprivacyHelper.getInstance().setCustomRuleAgeInfo(cgUserAgeInfo, new SetCustomRuleAgeInfoListener() {
            @Override
            public void onSetCustomRuleAgeInfoSuccess(boolean isAdult) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_CUSTOM_RULE_SUCCESS);
                // isAdult is added as a boolean, so the JSON holds true or false, not a quoted
                // string.
                jsonObject.addProperty(FIELD_IS_ADULT, isAdult);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                        String.format(CB_CUSTOM_RULE_SUCCESS + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());

            }

            @Override
            public void onSetCustomRuleAgeInfoFailed(CGError error) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, CB_CUSTOM_RULE_FAILED);
                if(error != null){
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                        String.format(CB_CUSTOM_RULE_FAILED + " :%s", jsonObject.toString()));
                UnitSendMessage(jsonObject.toString());
            }
        });
    }
}
