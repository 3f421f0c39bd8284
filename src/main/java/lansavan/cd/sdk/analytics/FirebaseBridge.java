/*
 * Wraps one static FirebaseAnalytics instance. Every logging call and the instance-id request do
 * nothing while it is null, which is before init and after onDestroy. An instance-id listener may
 * be registered before or after init and is served once both exist.
 */
package lansavan.cd.sdk.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.tools.Tools;

/**
 * Firebase Analytics side of AnalyticsControl, beside FacebookBridge: calls are dropped before init
 * and after onDestroy.
 */
class FirebaseBridge {
    private static FirebaseAnalytics mAnalytics;
    private static OnCallBackListener mAppInstanceIdListener;
    /**
     * -1 means not checked yet, 1 present and 0 absent, so the class lookup runs only once.
     */
    private static int FirebaseSupportFlag = -1;

    static boolean support() {
        if (FirebaseSupportFlag == -1) {
            FirebaseSupportFlag = Tools.canGetClass("com.google.firebase.analytics.FirebaseAnalytics") ? 1 : 0;
        }
        return (FirebaseSupportFlag == 1);
    }

    static void init(Application application) {
        if (mAnalytics == null)
            mAnalytics = FirebaseAnalytics.getInstance(application);
        // Serves a listener set before init; a repeated init serves it again.
        if (mAppInstanceIdListener != null)
            getFirebaseAppInstanceId(mAppInstanceIdListener);
    }

    /** The listener gets the app instance id once Firebase is ready (at once when it already is). */
    static void setAppInstanceIdListener(OnCallBackListener listener) {
        mAppInstanceIdListener = listener;
        if (mAnalytics != null)
            getFirebaseAppInstanceId(listener);
    }

    static void getFirebaseAppInstanceId(OnCallBackListener listener) {
        if (mAnalytics == null)
            return;
        mAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
            // A failed task is dropped and the listener is not called.
            if (task.isSuccessful()) {
                listener.onCallBack(task.getResult());
            }
        });
    }

    static void logEvent(String name, Bundle bundle) {
        if (mAnalytics != null)
            mAnalytics.logEvent(name, bundle);
    }

    static void setUserProperty(String key, String value) {
        if (mAnalytics != null)
            mAnalytics.setUserProperty(key, value);
    }

    static void setUserID(String id) {
        if (mAnalytics != null)
            mAnalytics.setUserId(id);
    }

    static void onDestroy() {
        // The listener stays registered, so a later init serves it again.
        mAnalytics = null;
    }
}
