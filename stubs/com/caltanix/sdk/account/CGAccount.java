// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;

import org.json.JSONArray;

import java.util.List;
import java.util.UUID;

/**
 * A visitor (Express) login makes a session id once per install and keeps it; a cached login
 * finds it again, and fails when none is kept.
 */
public class CGAccount {
    private static CGAccount sInstance;
    private Delegate mDelegate;

    public interface Delegate {
        void onCountryCallingCodeSuccess(List<CountryCallingCodeBean> list);
        void onCountryCallingCodeError(CGError error);
        void onCgIdAutoLogin(String a, String b, String c);
        void onCloseUserCenter();
        void onUserCenterOpenFailed();
        void onLoginSuccess(CGSessionBase session);
        void onLoginError(CGError error);
        void onLogout();
        void onBindAccountSuccess(CGSessionBase session);
        void onBindAccountError(CGError error);
        void onSwitchPGSAccountStatus(CGSwitchAccountStatus status, CGAccountType type, boolean b, String s, String s1);
        void onAuthorizeVipMallUserCallback(CGError error);
        void onNeedVIPMAllAuthorization();
        void onBindSocialInfo(boolean b, JSONArray array);
        void onSendSmsCodeSuccess(String s);
        void onSendSmsCodeError(CGError error);
        void onResetPasswordPending(String s);
        void onResetPasswordError(CGError error);
        void onResetMobilePasswordSuccess(String s);
        void onResetMobilePasswordError(CGError error);
        void onBindOrLoginSuccess(boolean b, CGSessionBase session);
        void onBindOrLoginWithConfirm(String s);
        void onBindOrLoginError(CGError error);
    }

    public static synchronized CGAccount getInstance() {
        if (sInstance == null) {
            sInstance = new CGAccount();
        }
        return sInstance;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    // the SDK keeps its session in the app's own storage
    private static SharedPreferences prefs() {
        try {
            Context app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("cg_account", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isUserLoggedIn() {
        return prefs().contains("fpid");
    }

    public void login(CGAccountType type) {
        String fpid = prefs().getString("fpid", null);
        if (type == CGAccountType.Express && fpid == null) {
            fpid = UUID.randomUUID().toString();
            prefs().edit().putString("fpid", fpid).apply();
        }
        android.util.Log.i("CGAccount", "login " + type + " " + fpid);
        if (mDelegate == null) {
            return;
        }
        if (fpid == null) {
            mDelegate.onLoginError(new CGError(2, "no cached session"));
        } else {
            mDelegate.onLoginSuccess(new CGSessionBase(fpid));
        }
    }
}
