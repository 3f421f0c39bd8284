/*
 * Result callback for a JSON request; LiteRequest passes either a response or an error, with the
 * other null.
 */
package lansavan.cd.sdk.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IJsonRequestResult {
    void onResult(JSONObject json, VolleyError volleyError);
}
