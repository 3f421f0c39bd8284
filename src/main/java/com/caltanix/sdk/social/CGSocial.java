/*
 * Loads social login adapters from a JSON config, keeps one helper per adapter name, and routes
 * login, logout and app or account events to those helpers. initialize must run first. It resolves
 * each listed adapter to a helper class by reflection and initializes it. It then stores the
 * helper in socialHelpers and publishes the verifiable, UI and recommended name lists to
 * CGDataControl. Per-type calls look up one helper by key and do nothing when none matches, while
 * the event methods loop over every stored helper.
 */
package com.caltanix.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGSocial extends BaseModule {
    public static final String SOCIAL_MODULE = "social";
    public static final String SHOW_UI = "enable_show_ui";
    /**
     * Joins the two parts with a dot, giving "8.3.0.0.0", which is only written to the init log.
     */
    private static final String SUB_MODULE_VERSION =
            String.format("%s.%s", "8.3.0.0", 0);

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share one helper map.
     */
    private static final CGSocial instance = new CGSocial();
    private static final String LOG_TAG = CGSocial.class.getSimpleName();
    /**
     * Keys are adapter names lowercased with the default locale; an entry is added only after that
     * helper's initialize returned without throwing.
     */
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    public static CGSocial getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        List<String> showUITypeList = new ArrayList<>();
        List<String> verifiableTypeList = new ArrayList<>();
        // "adapters_v2" wins when both keys exist; if neither exists getJSONArray throws, the
        // exception leaves initialize, and moduleInitialized stays false.
        JSONArray adapters = config.getJSONArray(config.has("adapters_v2") ? "adapters_v2" : "adapters");
        for (int i = 0; i < adapters.length(); i++) {
            String adapterName = adapters.getString(i).toLowerCase(Locale.getDefault());
            // A failure for one adapter is caught here, so that adapter is left out of the map and
            // both lists while the loop moves on to the next name. Causes include no config object
            // under its name, no helper class, or its initialize throwing.
            try {
                JSONObject adapterConfig = config.getJSONObject(adapterName);
                BaseSocialHelper helper = getHelper(adapterName);
                helper.initialize(adapterConfig);
                socialHelpers.put(adapterName, helper);
                // A missing enable_show_ui flag counts as true, so an adapter is shown unless its
                // config sets false; it joins the verifiable list either way.
                if (adapterConfig.optBoolean(SHOW_UI, true)) {
                    showUITypeList.add(adapterName);
                }
                verifiableTypeList.add(adapterName);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .logs(adapterName + " module init fail，check config again - Exception:" + e.getMessage())
                        .build());
            }
        }

        // These names join both lists with no helper created, so login, logout and isUserLoggedIn
        // for them find no helper and do nothing.
        if (config.has("adapters_unloading")) {
            JSONArray adapters_unloading = config.getJSONArray("adapters_unloading");
            for (int j = 0; j < adapters_unloading.length(); j++) {
                String adapterName = adapters_unloading.getString(j).toLowerCase(Locale.getDefault());
                showUITypeList.add(adapterName);
                verifiableTypeList.add(adapterName);
            }
        }

        CGDataControl.setVerifiableSocialTypeList(verifiableTypeList);
        // An empty UI list skips setTypeList entirely, while the verifiable list above is always
        // set, even when empty.
        if (showUITypeList.size() > 0) {
            CGDataControl.setTypeList(showUITypeList);
        }

        List<String> recommendTypeList = new ArrayList<>();
        if (config.has("recommend_adapters")) {
            JSONArray recomAdapters = config.getJSONArray("recommend_adapters");
            for (int i = 0; i < recomAdapters.length(); i++) {
                // Recommended names are lowercased but not checked against loaded helpers.
                recommendTypeList.add(recomAdapters.getString(i).toLowerCase());
            }

            if (recommendTypeList.size() > 0) {
                CGDataControl.setRecommendList(recommendTypeList);
            }
        }

        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs("Enabled helpers: " + socialHelpers.keySet())
                .build());
        // Reached only when no exception escaped; adapters that failed one by one do not stop the
        // module from counting as initialized.
        moduleInitialized = true;
    }

    @Override
    public boolean isHelperEnabled(String aKey){
        // Short-circuit order matters: get runs only for a key that containsKey found, and a
        // stored helper whose own initialization did not finish still reports disabled.
        return isModuleInitialized() &&
                socialHelpers.containsKey(aKey) &&
                socialHelpers.get(aKey).isHelperInitialized();
    }

    public void login(Bundle extra, CGCallback callback) {
        // A bundle without "social_type" makes getString return null and toLowerCase throw
        // NullPointerException; an unknown type skips the call, so callback is never invoked.
        String socialType = extra.getString("social_type").toLowerCase(Locale.getDefault());
        BaseSocialHelper helper = socialHelpers.get(socialType);
        if (helper != null) helper.login(callback);
    }

    public void logout(Bundle extra) {
        String socialType = extra.getString("social_type").toLowerCase(Locale.getDefault());
        BaseSocialHelper helper = socialHelpers.get(socialType);
        if (helper != null) helper.logout();
    }

    public boolean isUserLoggedIn(Bundle extra) {
        String socialType = extra.getString("social_type").toLowerCase(Locale.getDefault());
        BaseSocialHelper helper = socialHelpers.get(socialType);
        // False covers both a logged-out user and a type with no loaded helper.
        boolean isLoggedIn = false;
        if (helper != null) isLoggedIn = helper.isUserLoggedIn();
        return isLoggedIn;
    }

    /**
     * Builds the helper class name from the adapter name and calls its static getInstance. For
     * example, "facebook" gives com.caltanix.sdk.social.facebook.CGFacebookHelper. An empty
     * name throws on charAt(0).
     */
    private BaseSocialHelper getHelper(String socialName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        socialName = socialName.toLowerCase(Locale.getDefault());
        // A class whose getInstance returns another type throws ClassCastException, which the
        // per-adapter catch in initialize handles like the declared reflection exceptions.
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(String.format("com.caltanix.sdk.social.%s.CG%c%sHelper",
                socialName, Character.toUpperCase(socialName.charAt(0)), socialName.substring(1)), "getInstance", null);
    }

    @Override
    public void onPause() {
        // Helpers are notified in HashMap iteration order, which is unspecified, so no helper can
        // rely on running before another.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onDestroy();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onUserLogin(String accountId){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs("social onUserLogin: "+accountId)
                .build());
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onUserLogin(accountId);
            }
        }
    }

    @Override
    public void onAccountInfoUpdatedAfterLogin(JSONObject jsonObject){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logType(CGLog.LogType.rum)
                .logs("social onAccountInfoUpdatedAfterLogin ")
                .build());
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onAccountInfoUpdatedAfterLogin(jsonObject);
            }
        }
    }

    @Override
    public void onTraceData(String eventName, JSONObject params, int whichDataChannel){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, SOCIAL_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("social onTraceData eventName: %s , params :%s , whichDataChannel:%d", eventName,params!=null?params.toString():"null",whichDataChannel))
                .build());
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onTraceData(eventName, params, whichDataChannel);
            }
        }
    }

    @Override
    public void onSocialLogin(String loginType, CGCallback cgCallback){
        // Unlike login(Bundle, ...), loginType is not lowercased, so it must already match a
        // stored key exactly; otherwise cgCallback is never called.
        BaseSocialHelper helper = socialHelpers.get(loginType);
        if (helper != null) {
            helper.login(cgCallback);
        }
    }

    @Override
    public void onSocialUserUpdate(String loginType, final CGCallback socialCallback){
        BaseSocialHelper helper = socialHelpers.get(loginType);
        if (helper != null){
            helper.userUpdate(socialCallback);
        }
    }

    @Override
    public void onUserLogout(){
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper helper = socialHelpers.get(key);
            if (helper != null) {
                helper.onUserLogout();
            }
        }
    }
}
