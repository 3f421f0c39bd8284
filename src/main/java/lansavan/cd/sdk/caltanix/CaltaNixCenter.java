/*
 * Starts the account SDK, logs the player in and forwards analytics, ad-attribution and purchase
 * data to the helper libraries. init stores the listener, sets up the shared analytics config,
 * then installs the SDK asynchronously. When install succeeds it starts analytics, calls login and
 * sends the pre-events, in that order. login registers this object as the account delegate, so the
 * login result comes back through onLoginSuccess or onLoginError, which pass the player id or
 * error details to the listener. The static event and user-property helpers need no instance and
 * can be called at any time.
 */
package lansavan.cd.sdk.caltanix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSessionBase;
import com.caltanix.sdk.account.CGSwitchAccountStatus;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.caltanix.sdk.payment.googleiab.GooglePlayIAPData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AdjustTokenMap;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

/**
 * Bridges the CaltaNix SDK to the game: installs it, logs in through CGAccount, and reports the
 * login outcome once to an ICaltaNixResult listener.
 */
public class CaltaNixCenter implements CGAccount.Delegate {
    /**
     * Set true on the first successful login and never cleared here, so a later login error no
     * longer reaches the listener.
     */
    private boolean mIsLogined;
    /**
     * Player id from the most recent successful login with a non-null session.
     */
    private String mFpid;
    private ICaltaNixResult mListener;
    /**
     * Set only on the visitor (Express) path; it changes nothing but the success log text.
     */
    private boolean mIsNewUser;
    /**
     * Static, so every instance shares the analytics config from the last init.
     */
    private static TDConfig mCGTDConfig;

    public void init(final Activity activity, ICaltaNixResult listener) {
        mListener = listener;
        initCGTDConfig(activity);

        // Install runs asynchronously. On error only a log line is written, so login never starts
        // and the listener is never called.
        CGSdk.install(new CGSettings.Build().setPlatformType(CGSettings.PlatformType.android)
                        .builder(),
                new CGSdk.OnInstallSdkListener() {
                    @Override
                    public void onSuccess() {
                        LogCenter.eTest("century game sdk init success");
                        SDKManager.getInstance().getAnalyticsCenter().initAnalytics(activity);
                        login();
                        sendPreEvent();
                    }

                    @Override
                    public void onError(CGError error) {
                        LogCenter.eTest("century game sdk init failed: " +
                                error.toJsonString());
                    }
                });
    }

    public void setInstallTime(long installTime) {
    }

    /**
     * A null entity is ignored. If purchaseInfo is not valid JSON, the constructor throws, the
     * catch swallows it, and nothing is sent.
     */
    public void sendPayInfo(GooglePlayIAPData entity) {
        if (entity != null) {
            try {
                JSONObject json = new JSONObject(entity.purchaseInfo);
                // Only the developerPayload key is stripped before sending. For example,
                // {"orderId":"a","developerPayload":"x"} is sent as {"orderId":"a"}.
                if (json.has("developerPayload")) {
                    json.remove("developerPayload");
                    entity.purchaseInfo = json.toString();
                }
                CGGoogleiabHelper.getInstance().paymentServerApi(entity);
                LogCenter.eTest(String.format("sendPayInfo: %s %s %s", entity.purchaseInfo, entity.amount, entity.currencyCode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or null name is dropped. Otherwise the event always goes to the ThinkingData
     * helper, and to Adjust only when AdjustTokenMap has a token for that name. The properties may
     * be null.
     */
    public static void sendEvent(String tapEventName, final JSONObject properties) {
        if (TextUtils.isEmpty(tapEventName)) return;
        CGThinkinggameHelper.getInstance().TGTrace(tapEventName, properties);
        String adjustToken = AdjustTokenMap.getEventToken(tapEventName);
        if (!TextUtils.isEmpty(adjustToken)) {
            CGAdjustHelper.getInstance().adjustTrackEvent(adjustToken);
        }
    }
    /**
     * The three user-property helpers ignore null input and differ only in the set type: USER_SET
     * overwrites values, USER_SETONCE keeps the first value written, and USER_ADD adds to numeric
     * values.
     */
    public static void userPropertySet(final JSONObject properties) {
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_SET);
    }
    public static void userPropertySetOnce(final JSONObject properties) {
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_SETONCE);
    }
    public static void userPropertyAdd(final JSONObject properties) {
        if (properties == null) return;
        CGThinkinggameHelper.getInstance().TGUserSet(properties, CGThinkinggameHelper.SetUserType.USER_ADD);
    }

    private void sendPreEvent() {
        SDKManager.getInstance().getAnalyticsCenter().sendPreEvent();
    }

    private void login() {
        // The delegate must be registered before login is called, or the result callbacks would
        // not reach this object.
        CGAccount.getInstance().setDelegate(this);
        // A cached session is resumed. Otherwise a new visitor account is created, and that path
        // marks the player as new.
        if (CGAccount.getInstance().isUserLoggedIn()) {
            LogCenter.eTest("login caltanix from cache");
            CGAccount.getInstance().login(CGAccountType.Cache);
        } else {
            LogCenter.eTest("login caltanix by visitor");
            mIsNewUser = true;
            CGAccount.getInstance().login(CGAccountType.Express);
        }
    }

    private void initCGTDConfig(Context context) {
        // Reads the project key from a string resource named sdk_cg_thinkingdata_key and pairs it
        // with the collector endpoint. This runs before install, so the config exists before
        // analytics starts.
        mCGTDConfig = TDConfig.getInstance(context,
                context.getResources().getString(ResourcesHelper.getStringId(context, "sdk_cg_thinkingdata_key")), "https://ta-collector.caltanix.com/sync");
        // Only in a debuggable APK: logs the device id and switches the shared config to debug
        // mode.
        if (Tools.isApkInDebug(context)) {
            LogCenter.eTest("cg_tga deviceId: " + ThinkingAnalyticsSDK.sharedInstance(mCGTDConfig).getDeviceId());
            openCGTGADebug(SDKManager.getInstance().getUnityActivity()
            );
        }
    }

    private void openCGTGADebug(Context context) {
        // Sets the mode on the shared config, then fetches the instance again with it. The context
        // argument is not read.
        mCGTDConfig.setMode(TDConfig.ModeEnum.DEBUG);
        ThinkingAnalyticsSDK.sharedInstance(mCGTDConfig);
        ThinkingAnalyticsSDK.enableTrackLog(true);
    }

    /**
     * The country-code, auto-login and user-center callbacks that follow do nothing. Only the
     * login success and error callbacks carry logic.
     */
    @Override
    public void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> list) {

    }

    @Override
    public void onCountryCallingCodeError(CGError cgError) {

    }

    @Override
    public void onCgIdAutoLogin(String s, String s1, String s2) {

    }

    @Override
    public void onCloseUserCenter() {

    }

    @Override
    public void onUserCenterOpenFailed() {
    }

    @Override
    public void onLoginSuccess(CGSessionBase cgSessionBase) {
        // The game server is started on both success and error, so the game continues either way.
        CGSdk.startGameServer();
        mIsLogined = true;
        // With a null session the state is still marked as logged in, but the listener is not
        // called.
        if (cgSessionBase != null) {
            final String fpid = cgSessionBase.getFpid();
            mFpid = fpid;
            if (mIsNewUser) {
                LogCenter.eTest("login caltanix by visitor success: "
                        + fpid);
            } else {
                LogCenter.eTest("login caltanix from cache success: "
                        + fpid);
            }

            final UserInfo userInfo = new UserInfo();
            // Only the second field, the player id, is filled. The other fields are empty strings
            // and false.
            userInfo.update("", fpid, "", "", "", false);
            CGSdk.logUserInfoUpdate(userInfo);

            JSONObject json = new JSONObject();
            try {
                json.put("u_sdk_fpid", mFpid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mListener != null) {
                // The listener receives the id and a JSON object holding it under u_sdk_fpid, for
                // example {"u_sdk_fpid":"123"}.
                mListener.onLogin(fpid, json);
            }
        }
    }

    @Override
    public void onLoginError(CGError cgError) {
        CGSdk.startGameServer();

        // Reported only if no login has succeeded yet. The listener gets a null id and a JSON
        // object with errorCode and errorInfo.
        if (!mIsLogined && mListener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("errorCode", cgError.getErrCode());
                json.put("errorInfo", cgError.toJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mListener.onLogin(null, json);
        }
        LogCenter.e("login failed");
    }

    /**
     * Logout and the bind, switch-account, VIP, SMS and password callbacks take no action, so
     * mIsLogined and mFpid keep their values after a logout.
     */
    @Override
    public void onLogout() {

    }

    @Override
    public void onBindAccountSuccess(CGSessionBase cgSessionBase) {

    }

    @Override
    public void onBindAccountError(CGError cgError) {

    }

    @Override
    public void onSwitchPGSAccountStatus(CGSwitchAccountStatus cgSwitchAccountStatus, CGAccountType cgAccountType, boolean b, String s, String s1) {

    }

    @Override
    public void onAuthorizeVipMallUserCallback(CGError cgError) {

    }

    @Override
    public void onNeedVIPMAllAuthorization() {

    }

    @Override
    public void onBindSocialInfo(boolean b, JSONArray jsonArray) {

    }

    @Override
    public void onSendSmsCodeSuccess(String s) {

    }

    @Override
    public void onSendSmsCodeError(CGError cgError) {

    }

    @Override
    public void onResetPasswordPending(String s) {

    }

    @Override
    public void onResetPasswordError(CGError cgError) {

    }

    @Override
    public void onResetMobilePasswordSuccess(String s) {

    }

    @Override
    public void onResetMobilePasswordError(CGError cgError) {

    }

    /**
     * Bind-or-login success does not update mFpid or notify the listener. Only onLoginSuccess
     * does.
     */
    @Override
    public void onBindOrLoginSuccess(boolean b, CGSessionBase cgSessionBase) {

    }

    @Override
    public void onBindOrLoginWithConfirm(String s) {

    }

    @Override
    public void onBindOrLoginError(CGError cgError) {

    }
}
