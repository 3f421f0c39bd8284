/*
 * Stores and reads string values in the private "ddsdk.cmp" SharedPreferences file. Both methods
 * tolerate a null Context: saving then does nothing and reading returns null, which is also
 * returned for an unknown key.
 */
package com.caltanix.sdk.compliancesuite.customcmp;

import android.content.Context;
import android.content.SharedPreferences;

public class CMPSharedPreferencesHelper {
    private static final String PREF_NAME = "ddsdk.cmp";

    public static void saveData(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getData right after saveData already sees the value.
        editor.apply();
    }

    public static String getData(Context context, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public static final String CG_CMP_COMO_KEY = "ddsdk.cmp.como";
    public static final String CG_CMP_CONFIG_KEY = "ddsdk.cmp.config";
}
