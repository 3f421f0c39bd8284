package lansavan.cd.sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Wraps one private SharedPreferences file; writes are batched in a single shared editor until
 * apply() is called.
 */
public class SharedPreferencesUtils {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor = null;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param spName SharedPreferences Name.
     * */
    public SharedPreferencesUtils(Context context, String spName){
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Save the data to SharedPreferences.
     *
     * @param key Key name.
     * @param value value
     * @return this
     * */
    public SharedPreferencesUtils put(String key, String value){
        // An empty or null key is ignored silently and the chain continues.
        if (!TextUtils.isEmpty(key)){
            getEditor().putString(key, value);
        }
        return this;
    }
    /**
     * Save the data to SharedPreferences.
     *
     * @param key Key name.
     * @param value value
     * @return this
     * */
    public SharedPreferencesUtils put(String key, int value){
        if (!TextUtils.isEmpty(key)){
            getEditor().putInt(key, value);
        }
        return this;
    }
    /**
     * Save the data to SharedPreferences.
     *
     * @param key Key name.
     * @param value value
     * @return this
     * */
    public SharedPreferencesUtils put(String key, boolean value){
        if (!TextUtils.isEmpty(key)){
            getEditor().putBoolean(key, value);
        }
        return this;
    }
    /**
     * Save the data to SharedPreferences.
     *
     * @param key Key name.
     * @param value value
     * @return this
     * */
    public SharedPreferencesUtils put(String key, long value){
        if (!TextUtils.isEmpty(key)){
            getEditor().putLong(key, value);
        }
        return this;
    }

    /**
     * Save it asynchronously.
     * @return this
     */
    public SharedPreferencesUtils apply(){
        // Commits everything queued by earlier put calls; the editor is kept, so later puts reuse
        // it.
        getEditor().apply();
        return this;
    }

    /**
     * Get the saved data.
     *
     * @param key Key name.
     * @param defaultValue If not found.
     * @return value
     * */
    public String get(String key, String defaultValue){
        String result = defaultValue;
        // An empty or null key returns defaultValue without touching storage.
        if (!TextUtils.isEmpty(key)){
            // Values staged with put but not yet applied are not visible here.
            result = preferences.getString(key, defaultValue);
        }
        return result;
    }

    /**
     * Get the saved data.
     *
     * @param key Key name.
     * @param defaultValue If not found.
     * @return value
     * */
    public int get(String key, int defaultValue){
        int result = defaultValue;
        if (!TextUtils.isEmpty(key)){
            result = preferences.getInt(key, defaultValue);
        }
        return result;
    }
    /**
     * Get the saved data.
     *
     * @param key Key name.
     * @param defaultValue If not found.
     * @return value
     * */
    public boolean get(String key, boolean defaultValue){
        boolean result = defaultValue;
        if (!TextUtils.isEmpty(key)){
            result = preferences.getBoolean(key, defaultValue);
        }
        return result;
    }
    /**
     * Get the saved data.
     *
     * @param key Key name.
     * @param defaultValue If not found.
     * @return value
     * */
    public long get(String key, long defaultValue){
        long result = defaultValue;
        if (!TextUtils.isEmpty(key)){
            result = preferences.getLong(key, defaultValue);
        }
        return result;
    }

    /**
     * Created lazily and reused, so all puts share one pending batch.
     */
    private SharedPreferences.Editor getEditor(){
        if (editor == null){
            editor = preferences.edit();
        }
        return editor;
    }
}
