/*
 * Sends signed minor-privacy requests to the passport client endpoint and reports the outcome
 * through OnRequestListener. request fills in shared parameters via buildBaseParameters and sets
 * the service name. It then logs a copy with the session key masked and queues a CGJsonRequest,
 * carrying a signature, retry policy and module tags, through NetworkUtils. Replies go to
 * handleResponse, which reads "status", "data", "error" and "msg", while transport failures go to
 * the error listener. All members are static and keep no state between calls.
 */
package com.caltanix.sdk.compliancesuite.minorprivacy;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.NetworkExtendedParameters;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CGMinorprivacyRequestHelper {
    private CGMinorprivacyRequestHelper() { }

    private final static String TAG = CGMinorprivacyRequestHelper.class.getSimpleName();

    private final static String PARAM_LANG = "l";
    private final static String PARAM_REQUEST_ID = "request_id";
    private final static String PARAM_SESSION_KEY = "session_key";

    public final static String METHOD_SEND_ACCREDIT_EMAIL = "send_accredit_email";
    public final static String METHOD_REPORTING_AGE = "reporting_age";

    // ====================================================================================
    // 公有方法

    public static void request(final Map<String, String> parameters, final OnRequestListener onRequestListener) {
        // A caller-supplied map is filled in place, so after the call it also holds the base
        // parameters and "service_name".
        Map<String, String> _parameters = parameters != null ? parameters : new HashMap<>();
        buildBaseParameters(_parameters);
        String method = "minorprivacy-request";
        // A "method" entry selects the service name; without one the request goes out as
        // "minorprivacy-request".
        if (_parameters.containsKey("method")) {
            method = _parameters.get("method");
        }
        _parameters.put("service_name", method);
        String url = pickPassportClientUrl();
        // the session key is masked so it never reaches the logs
        Map<String, String> loggedParameters = new HashMap<>(_parameters);
        loggedParameters.put(PARAM_SESSION_KEY, "***");
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum).eTag(method)
                .logs(String.format(Locale.getDefault(),
                        "%s.request method:%s url:%s params:%s", TAG, method, url, loggedParameters)).build());
        final String _method = method;
        // _method is a final copy because the anonymous listeners can only capture effectively
        // final locals, and method may be reassigned above.
        final CGJsonRequest request = new CGJsonRequest(url, _parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(_method, response, onRequestListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) { error.printStackTrace(); }
                // Every transport failure maps to this one error regardless of the Volley error
                // type; the listener is optional here.
                CGError cgError = CGError.FailedToConnectToAccountServer;
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                        .logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).eTag(_method)
                        .errorCode(cgError.getErrCode())
                        .logs(String.format(Locale.getDefault(),
                                "%s.request method:%s network error:%s", TAG, _method, error != null ? error.toString() : "null")).build());
                if (onRequestListener != null) {
                    onRequestListener.onError(cgError);
                }
            }
        });
        request.setNetworkExtendedParameters(buildNetworkExtendedParameters());
        // The signature is computed over the final parameter map, so any parameter added after
        // this line would not be covered by it.
        request.setAuth(EncryptionUtils.makeSignatureV3(_parameters));
        // 20000 ms initial timeout, one retry, backoff multiplier 1: Volley adds timeout times
        // multiplier on retry, so the retry waits up to 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        NetworkUtils.add(request);
    }

    // ====================================================================================
    // 私有方法

    private static void handleResponse(String method, JSONObject response, OnRequestListener onRequestListener) {
        // With no listener the reply is dropped without logging, even when it is null.
        if (onRequestListener == null) { return; }
        if (response == null) {
            CGError cgError = CGError.FailedToParseAccountResponse;
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                    .logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).eTag(method)
                    .errorCode(cgError.getErrCode())
                    .logs(TAG + ".handleResponse method:" + method + " empty response").build());
            onRequestListener.onError(cgError);
            return;
        }
        try {
            // A missing "status" reads as 0 and so takes the error branch, as does any value other
            // than 1.
            int status = response.optInt("status", 0);
            if (status == 1) {
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                        .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum).eTag(method)
                        .logs(TAG + ".handleResponse method:" + method + " success: " + response.toString()).build());
                // optJSONObject gives null when "data" is absent or not an object, so onSuccess
                // may receive null.
                onRequestListener.onSuccess(response.optJSONObject("data"));
            } else {
                // A missing "error" reads as 0 and is passed to createUnKnowError together with
                // the parsed message.
                int errCode = response.optInt("error", 0);
                String errMsg = parseErrorMsg(response);
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                        .logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).eTag(method).errorCode(errCode)
                        .logs(TAG + ".handleResponse method:" + method + " server error code:" + errCode + " msg:" + errMsg).build());
                onRequestListener.onError(CGError.createUnKnowError(errCode, errMsg));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CGError cgError = CGError.FailedToParseAccountResponse;
            LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                    .logLevel(CGLog.LogLevel.e).logType(CGLog.LogType.rum).eTag(method)
                    .errorCode(cgError.getErrCode())
                    .logs(TAG + ".handleResponse method:" + method + " parse exception:" + e).build());
            onRequestListener.onError(cgError);
        }
    }

    private static String parseErrorMsg(JSONObject response) {
        if (response == null) { return ""; }
        // Message lookup order is "data"."msg" first, then top-level "msg", else empty; e.g.
        // {"data":{"msg":""},"msg":"expired"} yields "expired".
        String result = "";
        try {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                result = data.optString("msg", "");
            } else {
                result = "";
            }
            if (TextUtils.isEmpty(result)) {
                result = response.optString("msg", "");
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static String pickPassportClientUrl() {
        return ContextConstantUtils.IS_CHINA ? RuntimeConstantsUtils.getChinaPassportClientEndpoint() : RuntimeConstantsUtils.getPassportClientEndpoint();
    }

    private static NetworkExtendedParameters buildNetworkExtendedParameters() {
        NetworkExtendedParameters parameters = new NetworkExtendedParameters();
        // Tags the request with the compliance suite module and the "minorprivacy" sub-module.
        parameters.moduleName = CGBaseLogBean.COMPLIANCESUITE_MODULE;
        parameters.subModuleName = "minorprivacy";
        return parameters;
    }

    private static void buildBaseParameters(Map<String, String> parameters) {
        // A language the caller already supplied under "l" is kept; game id, session key and
        // request id are always overwritten.
        if (!parameters.containsKey(PARAM_LANG)) {
            parameters.put(PARAM_LANG, DeviceUtils.getLanguage(Locale.getDefault()));
        }
        parameters.put("game_id", ContextConstantUtils.getGameId());
        String sessionKey = ContextConstantUtils.getSessionKey();
        // A null session key becomes an empty string, so the map, and the signature built from it,
        // never hold null for this key.
        parameters.put(PARAM_SESSION_KEY, sessionKey != null ? sessionKey : "");
        // A new request id is generated on every call.
        parameters.put(PARAM_REQUEST_ID, DeviceUtils.createUuid());
    }

    // ====================================================================================
    // 回调接口

    public interface OnRequestListener {
        void onSuccess(JSONObject result);
        void onError(CGError error);
    }
}
