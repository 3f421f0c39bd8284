/*
 * Reads the Google Play install referrer and turns it into user properties.
 * setInstallReferrerClient skips the lookup when a referrer is already stored in the "analysis"
 * preferences. Otherwise it connects asynchronously and, on success, stores the referrer string
 * and passes it to dealReferrer. dealReferrer splits the string into key=value pairs, sets each
 * pair as a user property through AnalyticsControl, and then stores the whole string under "utm".
 */
package lansavan.cd.sdk.analytics;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import lansavan.cd.sdk.persistence.SharedPreferencesUtils;
import lansavan.cd.sdk.tools.Tools;

public class GooglePlayInstallReferrer {

    /**
     * Cached class check, with -1 for unknown, 0 for absent and 1 for present.
     */
    private static int GooglePlayInstallRefClientSupportFlag = -1;

    static boolean support() {
        if (GooglePlayInstallRefClientSupportFlag == -1) {
            GooglePlayInstallRefClientSupportFlag = Tools.canGetClass("com.android.installreferrer.api.InstallReferrerClient") ? 1 : 0;
        }
        return (GooglePlayInstallRefClientSupportFlag == 1);
    }

    public static void setInstallReferrerClient(final Context context) {
        final SharedPreferencesUtils utils = new SharedPreferencesUtils(context, "analysis");
        String referrer = utils.get("install_reference", "");
        // Only a stored non-empty referrer stops the lookup. Failures store nothing, and an empty
        // referrer is stored as "", so either case is retried at the next init.
        if (!TextUtils.isEmpty(referrer)) {
            return;
        }
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrer = response.getInstallReferrer();
                            // The referrer is saved before parsing, so a parsing error does not
                            // cause another lookup.
                            utils.put("install_reference", referrer).apply();
                            // 获取数据成功
                            dealReferrer(context, referrer);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API 不支持
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                }
                // Every response ends the connection, the failures too.
                referrerClient.endConnection();
            }

            // A disconnect is ignored and no reconnection is attempted.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

    }

    private static void dealReferrer(Context context, String referrer) {
        if (context == null) {
            return;
        }
        // Values are used as they come, with no URL decoding. For example,
        // "utm_source=google-play&utm_medium=organic" sets utm_source and utm_medium, and then utm
        // holds the full string. A pair without "=" is skipped, and "a=b=c" sets a to b.
        String[] arr = referrer.split("&");
        try {
            for (String pair : arr) {
                String[] value = pair.split("=");
                if (value.length >= 2) {
                    AnalyticsControl.setUserProperty(context, value[0], value[1]);
                }
            }
            AnalyticsControl.setUserProperty(context, "utm", referrer);
        } catch (Exception e) {

        }
    }
}
