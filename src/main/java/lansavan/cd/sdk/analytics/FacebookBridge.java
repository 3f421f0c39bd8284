/*
 * Wraps the Facebook SDK; AnalyticsControl calls it only after support() returns true. support()
 * checks for the SDK class once and caches the answer as -1 for unknown, 0 for absent and 1 for
 * present. activateApp initializes the SDK, init creates the one shared logger, logEvent uses the
 * logger while it exists, and onDestroy drops it, so events are ignored until init runs again.
 */
package lansavan.cd.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.math.BigDecimal;
import java.util.Currency;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.tools.Tools;

class FacebookBridge {
    private static AppEventsLogger mLogger;
    private static int FaceBookSupportFlag = -1;

    static boolean support() {
        if (FaceBookSupportFlag == -1) {
            FaceBookSupportFlag = Tools.canGetClass("com.facebook.FacebookSdk") ? 1 : 0;
        }
        return (FaceBookSupportFlag == 1);
    }

    static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application);
    }

    static void init(Context context) {
        if (mLogger == null)
            mLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * A static call, so it works without the logger.
     */
    static void setUserID(String id) {
        AppEventsLogger.setUserID(id);
    }

    // 仅在取到延迟深度链接数据时回调
    static void requestDeepLink(final Context context, final OnCallBackListener listener) {
        // If the SDK is not initialized, nothing is fetched and the listener is never called.
        if (FacebookSdk.isInitialized()) {
            try {
                AppLinkData.fetchDeferredAppLinkData(
                        context,
                        new AppLinkData.CompletionHandler() {
                            @Override
                            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                // Data without a target URI holds no link, so no callback.
                                if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                    String url = appLinkData.getTargetUri().toString();
                                    if (listener != null) {
                                        listener.onCallBack(url);
                                    }
                                }
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void logPurchase(BigDecimal decimal, Currency currency, Bundle eventValue) {

    }

    static void logEvent(String name, Bundle bundle) {
        if (mLogger != null)
            mLogger.logEvent(name, bundle);
    }

    static void onDestroy() {
        mLogger = null;
    }
}
