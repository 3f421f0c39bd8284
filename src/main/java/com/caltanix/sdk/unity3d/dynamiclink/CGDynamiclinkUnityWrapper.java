/*
 * Bridges a dynamic-link helper singleton to a Unity callback object. Unity calls the static
 * methods, which log and forward to CGDynamiclinkHelper. The helper reports results through one
 * static delegate, which turns each result into a JSON string and passes it to
 * CGWrapperUtils.UnitSendMessage with the stored callback. That JSON holds a callback function
 * name plus a short link, payload or error. Results reach this class only after setDelegate has
 * registered the delegate and stored the callback. gotoLink stands apart: it opens a URL from the
 * current activity.
 */
package com.caltanix.sdk.unity3d.dynamiclink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.firebase.dynamiclink.CGDynamiclinkHelper;
import com.caltanix.sdk.unity3d.CGWrapperUtils;
import com.caltanix.sdk.unity3d.core.CGSDKUnityCallBack;
import com.caltanix.sdk.utils.LogUtil;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

class CGDynamiclinkUnityWrapper {

    private static String LOG_TAG = "CGDynamiclinkUnityWrapper";

    /**
     * Shared by every delegate method and replaced on each setDelegate call; while it is null,
     * each delegate method logs an error and drops the result.
     */
    private static CGSDKUnityCallBack callBack;

    /**
     * A single instance for the class's lifetime, so calling setDelegate again hands the helper
     * the same object each time.
     */
    private static CGDynamiclinkHelper.Delegate delegate = new CGDynamiclinkHelper.Delegate() {

        @Override
        public void onBuildShortLinkSuccess(String shortLink) {
            if (callBack != null) {
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        String.format("onBuildShortLink callback success :%s", shortLink));
                // For a short link "abc", the message is a two-property object: the function-name
                // property "onBuildShortLinkSuccess" and the short-link property "abc".
                JsonObject payload = new JsonObject();
                payload.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onBuildShortLinkSuccess");
                payload.addProperty(CGWrapperUtils.SHORT_LINK, shortLink);
                CGWrapperUtils.UnitSendMessage(callBack, payload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onBuildShortLink success ,but callback is null");
            }
        }

        @Override
        public void onRequestPayloadSuccess(String payload) {
            if (callBack != null) {
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        String.format("onRequestPayload callback success :%s", payload));
                JsonObject jsonPayload = new JsonObject();
                jsonPayload.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onRequestPayloadSuccess");
                jsonPayload.addProperty(CGWrapperUtils.PAYLOAD, payload);
                CGWrapperUtils.UnitSendMessage(callBack, jsonPayload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onRequestPayload success ,but callback is null");
            }
        }

        @Override
        public void onBuildShortLinkFail(CGError err) {
            if (callBack != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onBuildShortLinkFail");
                // The error goes in as a JSON string, not a nested object, so the receiver has to
                // parse this property a second time.
                payload.addProperty(CGWrapperUtils.ERROR, err.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        String.format("onBuildShortLinkFail  :%s", payload.toString()));
                CGWrapperUtils.UnitSendMessage(callBack, payload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onBuildShortLinkFail success ,but callback is null");
            }
        }

        @Override
        public void onRequestPayloadFail(CGError err) {
            if (callBack != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onRequestPayloadFail");
                payload.addProperty(CGWrapperUtils.ERROR, err.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        String.format("onRequestPayloadFail  :%s", payload.toString()));
                CGWrapperUtils.UnitSendMessage(callBack, payload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onRequestPayloadFail success ,but callback is null");
            }
        }

        @Override
        public void onShareToMessengerUnknow() {
            if (callBack != null) {
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        "onShareToMessengerUnknow callback success :%s");
                // Uses org.json instead of Gson, so put declares a checked JSONException; this
                // message carries only the function name.
                JSONObject payload = new JSONObject();
                try {
                    payload.put(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onShareToMessengerUnknow");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even if put threw, in which case the message is an empty object with no
                // function name.
                CGWrapperUtils.UnitSendMessage(callBack, payload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onShareToMessengerUnknow success ,but callback is null");
            }
        }

        @Override
        public void onShareToMessengerFail(CGError cgError) {
            if (callBack != null) {
                JsonObject payload = new JsonObject();
                payload.addProperty(CGWrapperUtils.CALLBACK_FUNCTION_NAME, "onShareToMessengerFail");
                payload.addProperty(CGWrapperUtils.ERROR, cgError.toJsonString());
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                        String.format("onShareToMessengerFail success :%s", payload.toString()));
                CGWrapperUtils.UnitSendMessage(callBack, payload.toString());
            }
            else {
                LogUtil.terminal(LogUtil.LogType.e, null,LOG_TAG,
                        "onShareToMessengerFail success ,but callback is null");
            }
        }
    };

    /** SDK Set Delegate*/
    public static void setDelegate(CGSDKUnityCallBack unityCallBack) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
        String.format("unity setDelegate unityCallBack:%s",unityCallBack==null?"null":"non-null"));
        // Passing null leaves the delegate registered but makes every later result be logged and
        // dropped.
        callBack = unityCallBack;
        CGDynamiclinkHelper.getInstance().setDelegate(delegate);
    }

    /** SDK Build Firebase Short DynamicLink*/
    public static void buildShortDynamicLink(String payload) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
        String.format("unity buildShortDynamicLink payload:%s",payload));
        // Returns nothing; the outcome reaches Unity only through the delegate registered in
        // setDelegate.
        CGDynamiclinkHelper.getInstance().buildShortDynamicLink(payload);
    }

    /** SDK Share to Messenger*/
    public static void shareToMessenger(String payload) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
        String.format("unity shareToMessenger payload:%s",payload));
        // Any share outcome reaches Unity only through the registered delegate, such as
        // onShareToMessengerFail or onShareToMessengerUnknow.
        CGDynamiclinkHelper.getInstance().shareToMessenger(payload);
    }

    /** SDK Get when app opens from deep link*/
    public static void requestPayload() {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG,
        "unity requestPayload");
        // The payload, or the error from fetching it, returns through onRequestPayloadSuccess or
        // onRequestPayloadFail.
        CGDynamiclinkHelper.getInstance().requestPayload();
    }

    /** SDK Open Link to Brower */
    public static void gotoLink(String link) {
        LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
        String.format("unity gotoLink: %s", link));
        // Needs the current activity to start the viewer; with none, the call returns after the
        // entry log and does nothing.
        Context activity = ContextConstantUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // A null or empty link is ignored without any further log.
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(link);
            intent.setData(uri);
            // Without this check, startActivity would throw ActivityNotFoundException when nothing
            // handles ACTION_VIEW for the URI; that case is logged as "no browser installed"
            // instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,
                String.format("当前没有安装浏览器: %s", link));
            }
        }
    }
}
