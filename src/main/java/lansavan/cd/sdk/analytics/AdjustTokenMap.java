/*
 * Looks up event tokens for analytics event names in a fixed table that is built on the first
 * lookup.
 */
package lansavan.cd.sdk.analytics;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AdjustTokenMap {
    private static Map<String, String> TokenMap = null;
    /**
     * A key not in the table is tried again with "_fba" added, so "u_finish_count_new_24_3" finds
     * the entry stored as "u_finish_count_new_24_3_fba"; a null, empty or unknown key returns
     * null.
     */
    public static String getEventToken(String key) {
        if (TokenMap == null) {
            TokenMap = new HashMap<>();
            TokenMap.put("tap_server_retention", "y0g1un");
            TokenMap.put("server_geo_retention", "4urmwp");
            TokenMap.put("u_finish_count_new_24_3_fba", "uydrqo");
            TokenMap.put("u_start_count_new_24_5_fba", "3j7psm");
            TokenMap.put("in app purchase", "cnfiqi");
        }
        if (!TextUtils.isEmpty(key)) {
            if (TokenMap.containsKey(key)) {
                return TokenMap.get(key);
            } else if (TokenMap.containsKey(key + "_fba")) {
                return TokenMap.get(key + "_fba");
            }
        }
        return null;
    }
}
