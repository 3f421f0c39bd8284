// Stand-in for the CaltaNix SDK (an account and analytics service that can't be had here):
// only the members this app calls. It records what it was sent so a run or a test can read it back.
package com.caltanix.sdk;

import com.caltanix.sdk.internal.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CGSdk {
    public static final List<UserInfo> userInfoUpdates = new ArrayList<>();
    public static boolean gameServerStarted;

    public interface OnInstallSdkListener {
        void onSuccess();

        void onError(CGError error);
    }

    /** Installs at once; an error is reported when the settings name no platform. */
    public static void install(CGSettings settings, OnInstallSdkListener listener) {
        if (settings == null || settings.platformType == null) {
            listener.onError(new CGError(1, "no platform type"));
        } else {
            listener.onSuccess();
        }
    }

    public static void startGameServer() {
        gameServerStarted = true;
    }

    public static void logUserInfoUpdate(UserInfo userInfo) {
        userInfoUpdates.add(userInfo);
    }
}
