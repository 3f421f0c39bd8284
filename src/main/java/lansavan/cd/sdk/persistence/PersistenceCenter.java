/*
 * Reads and writes strings in the "persistence" SharedPreferences file, opening a fresh
 * SharedPreferencesUtils wrapper on every call.
 */
package lansavan.cd.sdk.persistence;

import android.content.Context;

/**
 * Strings kept across starts; "" means nothing is stored yet.
 */
public class PersistenceCenter {
    private static final String kName = "persistence";

    public static String getString(Context context, String key) {
        // A missing key and a stored empty string both read as "".
        return new SharedPreferencesUtils(context, kName).get(key, "");
    }

    public static void setString(Context context, String key, String value) {
        new SharedPreferencesUtils(context, kName).put(key, value).apply();
    }
}
