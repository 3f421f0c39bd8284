/*
 * Bridges the compliance suite's custom CMP feature to CGCustomCMPManager and pushes stored
 * consent flags to the Adjust helper. initialize first reports the consent state saved under
 * "SP_FIREBASE_STATUS". It then hands the "config_url" value to the manager and marks the module
 * initialized. The three public consent methods only forward to the manager singleton. The Adjust
 * call goes through reflection by class name, so this class holds no compile-time reference to
 * that helper.
 */
package com.caltanix.sdk.compliancesuite.customcmp;

import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.compliancesuite.BaseComplianceSuiteHelper;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPCommitAction;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPStatus;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGBaseLogBean;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;

import org.json.JSONObject;

public class CGCustomcmpHelper extends BaseComplianceSuiteHelper {
    private CGCustomcmpHelper() {
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, so the single
     * instance is created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final CGCustomcmpHelper instance = new CGCustomcmpHelper();
    }

    public static CGCustomcmpHelper getInstance() {
        return CGCustomcmpHelper.SingletonHolder.instance;
    }

    private static final String LOG_TAG = CGCustomcmpHelper.class.getSimpleName();

    // ====================================================================================
    // 接口方法


    @Override
    public void initialize(JSONObject config) throws Exception {
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGBaseLogBean.COMPLIANCESUITE_MODULE)
                .logLevel(CGLog.LogLevel.d).logs(LOG_TAG + ".initialize " + config).build());

        // 发送提供给adjust的相关数据
        installStatusReportAdjust();
        // optString yields an empty string when "config_url" is absent, so the manager still
        // receives a non-null path.
        String cmpConfigUrl = config.optString(CMP_CONFIG_PATH_KEY);
        CGCustomCMPManager.getInstance().setCmpConfigPath(cmpConfigUrl);
        // Set only after the config path reaches the manager; an exception thrown earlier in this
        // method leaves the flag unset.
        moduleInitialized = true;
    }

    // 入口初始化提供的配置URL字段的名字
    private static final String CMP_CONFIG_PATH_KEY = "config_url";

    // ====================================================================================
    // 公有方法

    public void setupCustomCMP(String cmpConfig, CGCustomCMPInitializeCallback onInitializeCallback){
        CGCustomCMPManager.getInstance().setupCustomCMP(cmpConfig, onInitializeCallback);
    }

    public JSONObject updateElement(String elementId, boolean value){
        return CGCustomCMPManager.getInstance().updateElement(elementId, value);
    }

    public JSONObject commitCustomCMPConsent(CustomCMPCommitAction action){
        return CGCustomCMPManager.getInstance().commitCustomCMPConsent(action);
    }

    /**
     * adjust相关参数
     */
    public void installStatusReportAdjust() {
        try {
            // The stored value is a JSON string holding "adPersonalizationBool" and
            // "adUserDataBool"; a null or empty value takes the default branch.
            String comoStatus = LocalStorageUtils.retrieve(ContextConstantUtils.getActiveContext(), "SP_FIREBASE_STATUS", null);
            if (TextUtils.isEmpty(comoStatus)) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, " comoStatus is null ,set default values to adjust.");
                // Defaults: audience reporting off, ad personalization and user data both on.
                cmpStatusReportAdjust(false, true, true);
            } else {
                JSONObject object = new JSONObject(comoStatus);
                // getBoolean throws when a key is missing or cannot be read as a boolean, and the
                // catch below then skips the Adjust report entirely.
                boolean adPersonalizationBool = object.getBoolean("adPersonalizationBool");
                boolean adUserDataBool = object.getBoolean("adUserDataBool");

                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(" comoStatus is notnull ,set default values to adjust. " +
                        "adPersonalizationBool:%b,isOpenUserData%b",
                        adPersonalizationBool, adUserDataBool));
                // With stored data, audience reporting is turned on and the two stored flags pass
                // through unchanged, e.g. {"adPersonalizationBool":false,"adUserDataBool":true}
                // reports (true, false, true).
                cmpStatusReportAdjust(true, adPersonalizationBool, adUserDataBool);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void cmpStatusReportAdjust(boolean isreportAudience, boolean isOpenAdPersonal, boolean isOpenUserData) {
        // Arguments are positional: the report-audience flag, then ad personalization, then user
        // data, matching the three boolean parameter types listed.
        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                "cmpStatusReportAdjust", new Class[]{boolean.class, boolean.class, boolean.class},
                new Object[]{isreportAudience, isOpenAdPersonal, isOpenUserData});
    }

    // ====================================================================================
    // 回调接口

    public interface CGCustomCMPInitializeCallback {
        void onCustomCMPInitialize(CustomCMPStatus status, JSONObject data, CGError err);
    }
}
