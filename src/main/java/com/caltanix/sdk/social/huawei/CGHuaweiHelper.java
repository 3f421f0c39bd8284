/*
 * Connects a game to Huawei Mobile Services (HMS) for sign-in and in-app update checks, using one
 * shared instance. initialize must run first: it registers the application with HMS, starts the
 * JOS apps client, creates the players client and starts an asynchronous update check that may
 * show an update dialog. login builds the auth request and opens the Huawei sign-in screen. The
 * result comes back only when the host forwards onActivityResult with the matching request code;
 * it then goes through handleSignInResult to either getCurrentPlayer or resultCodeToCallback. The
 * stored callback, the auth service and the signed-in flag are shared across calls, and logout
 * clears the flag.
 */
package com.caltanix.sdk.social.huawei;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CGHuaweiHelper extends BaseSocialHelper {

	/**
	 * Formats to the label followed by ".0"; initialize only logs it with the module tag.
	 */
	private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.7.0-removeProto", 0);

    private static final String LOG_TAG = CGHuaweiHelper.class.getSimpleName();

    private CGCallback loginCallback;

    private PlayersClientImpl mClient;

    /**
     * Marks the sign-in activity result; onActivityResult passes every other request code to super
     * and ignores it here.
     */
    private static int HW_REQUEST_CODE = 8888;

    private HuaweiIdAuthService mService;

    // set by a successful sign-in, cleared by logout
    private boolean mSignedIn;

    /**
     * Created eagerly when the class loads; getInstance always returns this same object, so
     * callback and service state is shared by all callers.
     */
    private static CGHuaweiHelper instance = new CGHuaweiHelper();

    static {
        // The logger uses the "social" category and this class's simple name, and every log call
        // in this class writes through it.
        mLogUtil = new CGLogUtil("social", LOG_TAG);
    }

    public static CGHuaweiHelper getInstance() {
        return instance;
    }

    /**
     * Gets the JOS apps client for the activity and calls init on it; initialize calls this only
     * after the application has been registered with HMS.
     */
    private void HuaweiConnect(Activity activity)
    {
        JosAppsClient client = JosApps.getJosAppsClient(activity);
        client.init();
    }

    @Override
    public void initialize(JSONObject pluginParameters) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION)).build());


        // The current activity is captured once and used for every HMS client below, including
        // inside the update callback.
        final Activity activity = ContextUtils.getCurrentActivity();

        HuaweiMobileServicesUtil.setApplication(activity.getApplication());

        HuaweiConnect(activity);
        // isUserLoggedIn also needs a successful sign-in, not only this client.
        mClient = (PlayersClientImpl) Games.getPlayersClient(activity);

        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        // The update check is asynchronous. onUpdateInfo shows the update dialog only when the
        // intent carries an ApkUpgradeInfo under "updatesdk_update_info"; a null intent does
        // nothing, and any other extra is only logged. The two store-error callbacks only log
        // their code.
        client.checkAppUpdate(activity, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    if (!(info instanceof ApkUpgradeInfo)) {
                        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                                .logs("check update failed").build());
                        return;
                    }
                    mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                            .logs("check update success").build());
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                    JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, upgradeInfo, false);
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                        .logs("check update onMarketInstallInfo:" + (intent == null ? "" : intent.getDataString())).build());

            }

            @Override
            public void onMarketStoreError(int i) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                        .logs("check update onMarketStoreError:"+i).build());

            }

            @Override
            public void onUpdateStoreError(int i) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                        .logs("check update onUpdateStoreError:"+i).build());

            }
        });

        // Set right after the update check is started, so it does not wait for that check's
        // result.
        helperInitialized = true;
    }

    @Override
    @ApiAnnotation(clazz = "CGHuaweiHelper")
    public void login(CGCallback callback) {
        // Kept so the later activity result, which arrives on another call, can report to it; a
        // second login replaces the earlier callback.
        loginCallback = callback;
        Activity activity = ContextUtils.getCurrentActivity();

        // Asks for more than the default parameters: authorization code, access token, email,
        // mobile number and shipping address.
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAuthorizationCode()
                .setAccessToken()
                .setEmail()
                .setMobileNumber()
                .setShippingAddress()
                .createParams();

        // mService is only set here; logout before the first login has nothing to sign out.
        mService = HuaweiIdAuthManager.getService(activity, authParams);

        Intent signInIntent = mService.getSignInIntent();

        // The Huawei screen answers through the host activity; it must forward onActivityResult
        // here, or the callback is never called.
        activity.startActivityForResult(signInIntent, HW_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == HW_REQUEST_CODE)
        {
            // On success only the presence of an access token is logged. On failure the exception
            // is cast to ApiException and its status code goes into the error extra, formatted as
            // "huawei login fail:{<code>}".
            Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (task.isSuccessful()) {
                AuthHuaweiId authHuaweiId = task.getResult();
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "access token :"
                        + (TextUtils.isEmpty(authHuaweiId.getAccessToken()) ? "empty" : "received"));

                // The success path reads the raw intent again and does not use the parsed task
                // result.
                handleSignInResult(data);
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "ApiException code:" + ((ApiException) task.getException()).getStatusCode());
                mLogUtil.logToTerminal(mLogUtil.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                        .logs(String.format("huawei login fail:{%d}", ((ApiException) task.getException()).getStatusCode())).build());
                CGError err = CGError.LoginFailed;
                err.setExtra(String.format("huawei login fail:{%d}", ((ApiException) task.getException()).getStatusCode()));
                loginCallback.onError(err);
            }
        }
    }

    private void handleSignInResult(Intent data) {
        ContextUtils.getCurrentActivity();
        // One error value serves all three failures below, and each sets its own extra text before
        // reporting.
        CGError err = CGError.HuaWeiSignInFail;
        if (data == null) {
            err.setExtra("data is null");
            loginCallback.onError(err);
            return;
        }

        String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            err.setExtra("SignIn result is empty");
            loginCallback.onError(err);
            return;
        }
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            // Status 0 leads to building the user; any other status is mapped to an error code by
            // resultCodeToCallback.
            int status = signInResult.getHuaweiId().getStatus();
            if (0 == status) {
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "huawei signInResult status:" + status);
                // Only the status is logged, never the sign-in JSON with its tokens and personal data.
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                        .logs(String.format("huawei signInResult status:%d", status)).build());
                getCurrentPlayer(signInResult.getHuaweiId());
            } else {
                resultCodeToCallback(status);
            }
        } catch (JSONException json) {
            err.setExtra("JSONException :" + json.getMessage());
            loginCallback.onError(err);
        }
    }

    private void getCurrentPlayer(AuthHuaweiId player)
    {
        String mOpenId = player.getOpenId();
        String displayname = player.displayName;
        String email = player.getEmail();
        int gender = player.getGender();

        String playIcon = player.photoUriString;

        SocialUser mUser;
        // A null or empty email becomes "". Gender is passed as its decimal text, so gender 1
        // becomes "1".
        if (!TextUtils.isEmpty(email)) {
            mUser = new SocialUser(mOpenId, playIcon, displayname, String.valueOf(gender), email, player.getAccessToken());
        } else {
            mUser = new SocialUser(mOpenId, playIcon, displayname, String.valueOf(gender), "", player.getAccessToken());
        }

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                .logs("huawei login success:"+mOpenId).build());

        // Set before onSuccess, so an isUserLoggedIn call made inside the callback already returns
        // true.
        mSignedIn = true;
        loginCallback.onSuccess(mUser.toJson());
    }

    private void resultCodeToCallback(int resultCode) {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e)
                .logs("huawei error:" + resultCode).build());
        CGError err = CGError.HuaWeiSignInFail;

        // 7003 and 7004 both map to HuaWeiSignInCancel, 7006 to HuaWeiSignInNotSupportGameService
        // and 7010 to HuaWeiSignInDeviceNotSupport; any other code stays HuaWeiSignInFail. The
        // extra is always the code itself, so 7006 gives "7006".
        switch (resultCode) {
            case 7003:
            case 7004:
                err = CGError.HuaWeiSignInCancel;

                break;
            case 7006:
                err = CGError.HuaWeiSignInNotSupportGameService;

                break;
            case 7010:
                err = CGError.HuaWeiSignInDeviceNotSupport;

                break;
            default:
                break;

        }
        err.setExtra(String.valueOf(resultCode));
        loginCallback.onError(err);
    }

    @Override
    public void userUpdate(CGCallback callback) {
        // Starts no request; it only changes which callback the next sign-in result reports to.
        loginCallback = callback;
    }

    @Override
    public void logout() {
        // Cleared first, so isUserLoggedIn returns false at once, even when there is no service or
        // sign-out has not finished.
        mSignedIn = false;
        if (mService == null)
            return;
        Task<Void> signOutTask = mService.signOut();
        // The listener runs when the sign-out task completes and only writes a log line; nothing
        // else waits on it.
        signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).logs("signOut() success ").build());
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        // Both conditions are needed: initialize must have created the client, and a sign-in must
        // have succeeded since the last logout.
        if (mClient != null && mSignedIn)
        {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    @ApiAnnotation(clazz = "CGHuaweiHelper")
    public String getPlatformName() {
        return "huawei";
    }
}
