/*
 * Connects the host activity to the CGSdk account and analytics services. onCreate installs the
 * SDK, and once installation succeeds it registers the shared delegate and starts a login. The
 * delegate's login-success callback then starts the game server, starts analytics tracking with
 * the session's fpid and reports user info. The host must also route its activity-result and
 * permission-result events through the two forwarding methods so that the SDK receives them.
 */
package com.plugin.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGSession;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;

public class CGSdkWrapper {
    /**
     * Login never starts here directly; it only begins inside the install listener's onSuccess.
     */
    static public void onCreate(final Activity activity, Bundle bundle) {
        Log.i("CGSdkWrapper", "init: 1");
        CGSdk.onCreate(activity, bundle);
        CGSdk.install(new CGSettings.Build().setPlatformType(CGSettings.PlatformType.android).builder(), new CGSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                Log.i("CGSdkWrapper", "init: success");
                // The delegate is set before login is requested so that the login outcome reaches
                // onLoginSuccess or onLoginError.
                CGAccount.getInstance().setDelegate(delegate);
                Log.i("CGSdkWrapper", "login: 1");
                // A user whom the SDK reports as already logged in resumes through the Cache
                // account type; anyone else gets an Express login.
                if (CGAccount.getInstance().isUserLoggedIn()) {
                    CGAccount.getInstance().login(CGAccountType.Cache);
                } else {
                    CGAccount.getInstance().login(CGAccountType.Express);
                }

            }

            @Override
            public void onError(CGError cgError) {
                // A failed install is only logged and no login is attempted, so neither tracking
                // nor the game server starts on this path.
                Log.i("CGSdkWrapper", "init: error" + cgError.getErrCode());
                LogUtil.terminal(LogUtil.LogType.d, null, "LOG_TAG", "Install CaltaNixSDK failed, error: " + cgError.getErrCode());

            }
        });
    }

    /**
     * Pass-through to CGSdk; the host activity calls this from its own onActivityResult.
     */
    static public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        CGSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Pass-through to CGSdk, called from the host activity's permission-result callback.
     */
    static public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {

        CGSdk.onRequestPermissionsResult(requestCode, permission, grantResult);
    }

    /**
     * One static instance is reused by every onCreate call; only the two login callbacks act, and
     * every other callback ignores its event.
     */
    private static final CGAccount.Delegate delegate = new CGAccount.Delegate() {
        @Override
        public void onLoginSuccess(CGSession session) {
            Log.i("CGSdkWrapper", "login: success");
            CGSdk.startGameServer();
            //start appsflyer
            Log.i("CGSdkWrapper", "start appsflyer: 1");

            // Tracking is keyed to the fpid of the session that just logged in.
            AnalyticsControl.startTracking(session.getFpid());

            UserInfo info = new UserInfo();
            // Reports a UserInfo whose five string fields are "0" and whose flag is false.
            info.update("0", "0", "0", "0", "0", false);
            CGSdk.logUserInfoUpdate(info);

        }

        @Override
        public void onLoginError(CGError cgError) {
            // The error is only logged, and nothing retries the login.
            Log.i("CGSdkWrapper", "login: error " + cgError.getErrCode());
        }

        @Override
        public void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> list) {
        }

        @Override
        public void onCountryCallingCodeError(CGError cgError) {
        }

        @Override
        public void onSendSmsCodeSuccess(String s) {
        }

        @Override
        public void onSendSmsCodeError(CGError cgError) {
        }

        @Override
        public void onBindAccountSuccess(CGSession cgSession) {
        }

        @Override
        public void onBindAccountError(CGError cgError) {
        }

        @Override
        public void onBindOrLoginSuccess(boolean b, CGSession cgSession) {
        }

        @Override
        public void onBindOrLoginWithConfirm(String s) {
        }

        @Override
        public void onBindOrLoginError(CGError cgError) {
        }

        @Override
        public void onResetMobilePasswordSuccess(String s) {
        }

        @Override
        public void onResetMobilePasswordError(CGError cgError) {
        }

        @Override
        public void onResetPasswordPending(String s) {
        }

        @Override
        public void onResetPasswordError(CGError cgError) {
        }

        @Override
        public void onBindSocialInfo(boolean b, JSONArray jsonArray) {
        }

        @Override
        public void onCloseUserCenter() {
        }

        @Override
        public void onLogout() {
        }
    };
}
