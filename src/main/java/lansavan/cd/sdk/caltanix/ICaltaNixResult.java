package lansavan.cd.sdk.caltanix;

import org.json.JSONObject;

/**
 * uid is null when the login failed; info then carries the error.
 */
public interface ICaltaNixResult {
    void onLogin(String uid, JSONObject info);
}
