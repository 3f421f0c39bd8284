/*
 * Exposes the custom consent helper to Unity through static methods. setupCustomCMP is
 * asynchronous: its result is packed into a JSON message named "OnCustomCMPInitialize" and passed
 * to whichever callback setDelegate last stored. updateElement and commitCustomCMPConsent instead
 * return their JSON result directly as a string.
 */
package com.caltanix.sdk.unity3d;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.compliancesuite.customcmp.CGCustomcmpHelper;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPCommitAction;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPStatus;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.json.JSONObject;

public class CGCustomCMPWrapper implements Proguard {
    private static String LOG_TAG = CGCustomCMPWrapper.class.getSimpleName();
    /**
     * Shared by all static methods; null until setDelegate runs, and messages sent while it is
     * null are only logged.
     */
    private static CGSDKUnityCallBack callBack;

    public static void UnitSendMessage(String msg){
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
                String.format(Locale.getDefault(), LOG_TAG+".unity UnitSendMessage:%s ,currentThread:%s", msg, Thread.currentThread().getName()));
        // Reading the field once keeps the null check and the call on one reference even if
        // setDelegate replaces it meanwhile.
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

    public static void setupCustomCMP(String configJson) {
        CGCustomcmpHelper.getInstance().setupCustomCMP(configJson, new CGCustomcmpHelper.CGCustomCMPInitializeCallback() {
            @Override
            public void onCustomCMPInitialize(CustomCMPStatus customCMPStatus, JSONObject uiData, CGError error) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "OnCustomCMPInitialize");
                // customCMPStatus is dereferenced without a check, so the helper must always pass
                // a status.
                jsonObject.addProperty("status", customCMPStatus.getStatus());
                if(uiData != null){
                    // uiData and the error go in as JSON strings, not nested objects, so the
                    // receiver must parse them a second time.
                    jsonObject.addProperty("uiDict", uiData.toString());
                }
                if(error != null){
                    jsonObject.addProperty(CGWrapperUtils.ERROR, error.toJsonString());
                }
                String msg = jsonObject.toString();
                UnitSendMessage(msg);
            }
        });
    }

    public static String updateElement(String elementId, boolean value) {
        JSONObject ret =  CGCustomcmpHelper.getInstance().updateElement(elementId, value);
        // A null result becomes an empty string, so Unity never receives null from this call.
        if(ret != null){
            return ret.toString();
        }else {
            return "";
        }
    }

    public static String commitCustomCMPConsent(int action) {
        CustomCMPCommitAction commitAction= CustomCMPCommitAction.intToAction(action);
        JSONObject ret = CGCustomcmpHelper.getInstance().commitCustomCMPConsent(commitAction);
        if(ret != null){
            return ret.toString();
        }else {
            return "";
        }
    }
}
