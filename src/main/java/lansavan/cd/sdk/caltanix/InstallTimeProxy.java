/*
 * Works out the app's install time and reports it, in milliseconds or 0, to an IInstallTimeResult.
 * The value stored under tc_install_t picks the path. A missing value or the done flag gives 0 at
 * once. "empty" starts a server lookup keyed by the advertising ID. Any other value is parsed as a
 * saved time. The listener is called once on each path. A server answer with no install_ts saves
 * the done flag, so later calls skip the network. A failed lookup saves nothing, so the next call
 * tries again.
 */
package lansavan.cd.sdk.caltanix;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.network.LiteRequest;
import lansavan.cd.sdk.persistence.PersistenceCenter;
import lansavan.cd.sdk.tools.Tools;

public class InstallTimeProxy {
    private final String kInstallKey = "tc_install_t";
    private final String kDoneFlag = "install_t_done";
    private final String kServerUrlFormat = "https://install-ts.example/v1/api?app=tc&gaid=%s";

    public void doInstallLogic(@NonNull final Context context, @NonNull final IInstallTimeResult listener) {
        String str = PersistenceCenter.getString(context, kInstallKey);
        // With no stored value at all, no lookup is made.
        if (TextUtils.isEmpty(str)) {
            listener.onCheckFinish(0);
            LogCenter.eTest("Install_Ts: get local install time failed");
        } else if (str.equals(kDoneFlag)) {
            listener.onCheckFinish(0);
            LogCenter.eTest("Install_Ts: new user");
        } else if (str.equals("empty")) {
            // The ID lookup runs off the calling thread, so the listener may be called from
            // another thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String gaid = Tools.getGAID(context);
                    if (TextUtils.isEmpty(gaid)) {
                        listener.onCheckFinish(0);
                        LogCenter.eTest("Install_Ts: get gaid failed");
                    } else {
                        String url = String.format(kServerUrlFormat, gaid);

                        LiteRequest liteRequest = new LiteRequest();
                        // The request times out after 2500 ms and is retried once.
                        liteRequest.createJsonRequest(context, url, 2500, 1, (response, error) -> {
                            long result = 0;
                            if (response != null && error == null) {
                                try {
                                    int code = response.getInt("code");
                                    String message = response.getString("message");

                                    // The body is read only when both code 200 and message "ok"
                                    // match; otherwise result stays 0 and nothing is stored.
                                    if (code == 200 && message.equals("ok")) {
                                        JSONObject dataObj = response.getJSONObject("data");
                                        String installTsStr = dataObj.getString("install_ts");

                                        if (TextUtils.isEmpty(installTsStr)) {
                                            PersistenceCenter.setString(context, kInstallKey, kDoneFlag);
                                            LogCenter.eTest("change install flag");
                                        } else {
                                            // The server time is in seconds and is stored in
                                            // milliseconds: "1700000000" becomes 1700000000000. A
                                            // non-numeric value throws, which is caught, leaving
                                            // result at 0 and nothing stored.
                                            result = Long.valueOf(installTsStr) * 1000;
                                            PersistenceCenter.setString(context, kInstallKey, String.valueOf(result));
                                            LogCenter.eTest("Install_Ts: get install_ts from server success: " + result);
                                        }
                                    }
                                } catch (Exception e) {
                                    LogCenter.eTest("Install_Ts: error, " + e.getMessage());
                                }
                            } else {
                                LogCenter.eTest("Install_Ts: get install_ts from server failed: " + error);
                            }
                            // Reached after success, a parse error or a network error alike, so
                            // the listener always gets exactly one call.
                            listener.onCheckFinish(result);
                        });
                    }
                }
            }).start();
        } else {
            long result = 0;
            try {
                // A stored value that is not a number is logged and reported as 0.
                result = Long.valueOf(str);
            } catch (Exception e) {
                LogCenter.eTest("Install_Ts: error, " + e.getMessage());
            }
            LogCenter.eTest("Install_Ts: get install time from local: " + str);
            listener.onCheckFinish(result);
        }
    }
}
