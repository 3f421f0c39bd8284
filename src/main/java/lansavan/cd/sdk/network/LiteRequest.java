/*
 * Sends a GET request whose body is parsed as a JSON object, through one shared Volley queue. The
 * result goes to an IJsonRequestResult: a response with a null error, or a null response with the
 * error.
 */
package lansavan.cd.sdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class LiteRequest {
    // one queue, and so one set of dispatcher threads, serves every request
    private static RequestQueue sRequestQueue;

    public void createJsonRequest(Context context, String url, int timeOut, int maxNumRetries, @NonNull IJsonRequestResult jsonRequestResult) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        jsonRequestResult.onResult(response, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        jsonRequestResult.onResult(null, error);
                    }
                }
        );

        // Volley's policy uses timeOut as the first timeout in milliseconds and retries up to
        // maxNumRetries times, growing the timeout by the default backoff multiplier each time.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        timeOut,
                        maxNumRetries,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // The class lock makes concurrent first calls create only one queue. The application
        // context is used so the queue holds no shorter-lived context.
        synchronized (LiteRequest.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        sRequestQueue.add(jsonObjectRequest);
    }
}
