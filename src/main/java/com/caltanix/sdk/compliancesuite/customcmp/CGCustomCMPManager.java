/*
 * Loads a versioned custom consent configuration, either from a cached copy in shared preferences
 * or by downloading it, and turns its purpose and vendor entries into one in-memory element map
 * that is seeded with the user's previously saved choices. The UI JSON built from that map goes
 * back through the init callback. updateElement toggles one element and recomputes the elements
 * that depend on it through their affect and affected lists. commitCustomCMPConsent applies an
 * accept, reject or keep-selection action, saves the result, reports consent flags to other SDK
 * modules by reflection, and then clears the shared map, como rules and version. Because of that
 * clear, updateElement and commit only work between a successful setupCustomCMP and the next
 * commit.
 */
package com.caltanix.sdk.compliancesuite.customcmp;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.compliancesuite.customcmp.model.CMPData;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPCommitAction;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPElementType;
import com.caltanix.sdk.compliancesuite.customcmp.model.CustomCMPStatus;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.utils.CountryInfo;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGCustomCMPManager {
    private static CGCustomCMPManager instance;
    private static final String LOG_TAG = "CGCustomCMPManager";
    /**
     * URL of the config document, read when setupCustomCMP runs and again by the retry request; if
     * it is empty, setup fails with CGUnConfiguredFPCS.
     */
    private String cmpConfigPath;
    /**
     * Version from the last successful parse, written into the commit payload; it is null again
     * after clear().
     */
    private String mVersion = null;
    /**
     * The config's "como" object: each key maps to an array of element ids, and its state is "1"
     * only when every listed element is selected.
     */
    private JSONObject comoJson = null;
    /**
     * Purposes and vendors share this map keyed by id, so a vendor whose id equals a purpose id
     * replaces that purpose, since vendors are parsed second.
     */
    private HashMap<String, CMPData> mCMPDataMap = null;

    private CGCustomCMPManager () {}

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static CGCustomCMPManager getInstance() {
        if (instance == null) {
            instance = new CGCustomCMPManager();
        }
        return instance;
    }

    /**
     * Only stored here; setupCustomCMP reads it at call time, so it must be set before setup.
     */
    public void setCmpConfigPath(String cmpConfigPath) {
        this.cmpConfigPath = cmpConfigPath;
    }

    /**
     * Sets one element to "1" or "0" and recomputes each element named in its affectArray, then
     * returns a map of id to value for displayed elements. It returns null if setup has not filled
     * the map or if building the JSON fails. An unknown id is logged, and the current selection is
     * still returned. Example: purpose P1 has affect_vendor [V1] and V1 has affected_purpose [P1,
     * P2]; with P2 "1", turning P1 on makes V1 "1", and with P2 "0", V1 becomes "0".
     */
    public JSONObject updateElement(String elementID, boolean status) {
        if (this.mCMPDataMap != null && !this.mCMPDataMap.isEmpty()) {
            CMPData data = this.mCMPDataMap.get(elementID);
            if (data != null) {
                data.selectedType = status ? "1" : "0";
                // Propagation goes one level only: parseAffected does not call parseAffect again,
                // so elements that depend on V1 are not recomputed.
                parseAffect(data);
            } else {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, String.format("[Custom-CMP-FUNC] update cmp ui failed : invalid elementID : %s, status : %s", elementID, status));
            }

            try {
                JSONObject result = getSelectResult();
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "customcmp")
                        .module("customcmp")
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .logs(String.format("[Custom-CMP-FUNC] updateElement result : %s", result))
                        .build());
                return result;
            } catch (JSONException e) {
                return null;
            }
        }

        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] update custom cmp ui failed : custom cmp is not initialized");
        return null;
    }

    /**
     * Builds {version, purpose:{id:value}, vendor:{id:value}, como:{key:state}}. Only displayed
     * elements go into purpose and vendor, while consentMap collects every element and como key
     * for reporting. The object is returned even when an exception stops it part way, and it is an
     * empty object when setup has not run.
     */
    public JSONObject commitCustomCMPConsent(CustomCMPCommitAction action) {
        JSONObject obj = new JSONObject();
        if (this.mCMPDataMap != null && !this.mCMPDataMap.isEmpty()) {
            try {
                obj.put(ConfigKeys.VERSION, mVersion);
                JSONObject data_p = new JSONObject();
                JSONObject data_v = new JSONObject();
                JSONObject consentMap = new JSONObject();
                for (String id: this.mCMPDataMap.keySet()) {
                    CMPData data = this.mCMPDataMap.get(id);
                    if (data != null) {
                        // Hidden elements keep their stored value whatever the action is.
                        String type = getSelectedTypeByAction(action, data.selectedType, data.display);
                        if (CustomCMPElementType.Purpose.equals(data.elementType)) {
                            if (data.display) {
                                data_p.put(data.id, type);
                            }
                            // consentMap also takes hidden elements, so reportStatus can find
                            // flags such as ad_storage by element id even when the element is
                            // never shown.
                            consentMap.put(data.id, "1".equals(type));
                        } else {
                            if (data.display) {
                                data_v.put(data.id, type);
                            }
                            consentMap.put(data.id, "1".equals(type));
                        }
                        // Written back before the como loop because getSelectedIDArray reads
                        // selectedType from the map; without this, AcceptAll or RejectAll would
                        // not reach the como states.
                        data.selectedType = type;
                    }
                }
                obj.put(ConfigKeys.PURPOSE, data_p);
                obj.put(ConfigKeys.VENDOR, data_v);

                JSONObject data_s = new JSONObject();
                if (this.comoJson != null) {
                    for (Iterator<String> it = comoJson.keys(); it.hasNext(); ) {
                        String key = it.next();
                        JSONArray vendors = comoJson.getJSONArray(key);
                        String state = getSelectedIDArray(vendors);
                        data_s.put(key, state);
                        // Como keys are added after the elements, so a como key equal to an
                        // element id overwrites that element's flag in consentMap.
                        consentMap.put(key, "1".equals(state));
                    }
                }
                obj.put(ConfigKeys.COMO, data_s);

                Context context = ContextConstantUtils.getActiveContext();
                // getUIJson reads this saved record on the next setup to restore choices and
                // compare versions; it is saved before reporting, so it stays even if reportStatus
                // throws.
                CMPSharedPreferencesHelper.saveData(context, CMPSharedPreferencesHelper.CG_CMP_COMO_KEY, obj.toString());

                LogUtil.terminal(new CGNormalReportLog.Builder("customcmp", LOG_TAG)
                        .logLevel(CGLog.LogLevel.d)
                        .logType(CGLog.LogType.rum)
                        .logs(String.format("[Custom-CMP-FUNC] commit custom cmp consent result %s:%s",action.name(), obj)).build());
                reportStatus(consentMap);
                // Reached only if reporting succeeds; after it, updateElement and commit report
                // "not initialized" until setupCustomCMP runs again.
                clear();
            } catch (Exception e) {
                LogUtil.terminal(new CGNormalReportLog.Builder("customcmp", LOG_TAG)
                        .logLevel(CGLog.LogLevel.e)
                        .logs("[Custom-CMP-FUNC] error:" + e.getMessage()).build());
            }
            return obj;
        } else {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] commit custom cmp consent failed : custom cmp is not initialized");
            return obj;
        }
    }

    /**
     * Rebuilds the element map from one version's config, decides the display status, and calls
     * back with the UI JSON. Status: no saved version gives NotDisplayed; a saved version that
     * differs gives ForcedDisplay when update_display is true, otherwise AlreadyDisplay; the same
     * version gives AlreadyDisplay. Example: saved "1.0", current "1.1", update_display false
     * gives AlreadyDisplay. Any missing required key or a null localJson throws into the catch,
     * which reports Error with CGErrorCMPRuleParseFailed.
     */
    private void getUIJson(String version, JSONObject localJson, @Nullable CGCustomcmpHelper.CGCustomCMPInitializeCallback callback) {
        try {
            CustomCMPStatus status;
            // Each parse starts from a new map, so elements from an earlier version do not carry
            // over.
            this.mCMPDataMap = new HashMap();
            Context context = ContextConstantUtils.getActiveContext();
            String localAcceptRejectJson = CMPSharedPreferencesHelper.getData(context, CMPSharedPreferencesHelper.CG_CMP_COMO_KEY);
            JSONObject acceptP = null;
            JSONObject acceptS = null;
            String acceptVersion = null;
            if(!TextUtils.isEmpty(localAcceptRejectJson)){
                JSONObject json = new JSONObject(localAcceptRejectJson);
                acceptP = json.optJSONObject(ConfigKeys.PURPOSE);
                // Saved vendor choices live under the "vendor" key of the committed record.
                acceptS = json.optJSONObject(ConfigKeys.VENDOR);
                // optString gives "" for a missing key, so a saved record without a version counts
                // as never displayed.
                acceptVersion = json.optString(ConfigKeys.VERSION);
            }
            JSONObject config = localJson.getJSONObject(ConfigKeys.CONFIG);
            // getBoolean throws if the flag is missing, so update_display is mandatory in every
            // config.
            boolean update_display = config.getBoolean(ConfigKeys.UPDATE_DISPLAY);
            if (TextUtils.isEmpty(acceptVersion)) {
                status = CustomCMPStatus.NotDisplayed;
            } else if (!version.equals(acceptVersion)) {
                if (update_display) {
                    status = CustomCMPStatus.ForcedDisplay;
                } else {
                    status = CustomCMPStatus.AlreadyDisplay;
                }
            } else {
                status = CustomCMPStatus.AlreadyDisplay;
            }
            JSONArray arr_p = localJson.getJSONArray(ConfigKeys.PURPOSE);
            // Purposes are parsed before vendors; that order decides which entry wins on a shared
            // id.
            parsePurposes(arr_p, acceptP);
            JSONArray arr_s = localJson.getJSONArray(ConfigKeys.VENDOR);
            parseVendors(arr_s, acceptS);
            JSONObject json = cmpDataToJSONObject();
            // Como and version are stored only after the map and UI JSON are built; if an earlier
            // step throws, they are not updated.
            this.comoJson= localJson.getJSONObject(ConfigKeys.COMO);
            this.mVersion = version;
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "customcmp")
                    .module("customcmp")
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d).logs(String.format("[Custom-CMP-FUNC] local cmp rule config parse success! status:%s;version:%s;countryCode:%s;cmpRegion:%s;uiJson:%s", status, version, CountryInfo.getInstance().getCountryCode(), CountryInfo.getInstance().getCmpRegion(), json))
                    .build());
            if (callback != null) {
                callback.onCustomCMPInitialize(status, json, null);
            }
        } catch (Exception e) {
            CGError result = CGError.CGErrorCMPRuleParseFailed;
            result.setExtra(e.getMessage());
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "customcmp")
                    .module("customcmp")
                    .logType(CGLog.LogType.rum)
                    .errorCode(result.getErrCode())
                    .logLevel(CGLog.LogLevel.e)
                    .logs("[Custom-CMP-FUNC] local cmp rule config file invalid format: " + result.toJsonString())
                    .build());
            if (callback != null) {
                callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, result);
            }
        }
    }

    /**
     * Emits {purpose:[{purpose_id, purpose_name, value, vendors}], vendor:[{vendor_id,
     * vendor_name, value}]} for displayed elements only. A purpose's "vendors" is its affectArray.
     * Entries follow HashMap iteration order, not the order in the config.
     */
    private JSONObject cmpDataToJSONObject() throws JSONException, NullPointerException {
        JSONObject obj = new JSONObject();
        JSONArray arr_p = new JSONArray();
        JSONArray arr_v = new JSONArray();
        for (String key: mCMPDataMap.keySet()) {
            CMPData data = mCMPDataMap.get(key);
            if (data != null && data.display) {
                JSONObject json = new JSONObject();
                boolean isPurpose = data.elementType.equals(CustomCMPElementType.Purpose);
                String name_key = isPurpose ? ConfigKeys.PURPOSE_NAME : ConfigKeys.VENDOR_NAME;
                json.put(isPurpose ? ConfigKeys.PURPOSE_ID : ConfigKeys.VENDOR_ID, data.id);
                json.put(name_key, data.name);
                json.put(ConfigKeys.VALUE, data.selectedType);
                if (isPurpose) {
                    json.put(ConfigKeys.VENDOR_S, data.affectArray);
                    arr_p.put(json);
                } else {
                    arr_v.put(json);
                }
            }
        }
        obj.put(ConfigKeys.PURPOSE, arr_p);
        obj.put(ConfigKeys.VENDOR, arr_v);
        return obj;
    }

    /**
     * For each purpose, a saved value wins, and an empty or absent one falls back to
     * initial_value. Example: saved {"p1":"0"} with initial_value true gives "0", and with nothing
     * saved it gives "1". display, id, name and both affect arrays are required; a missing one
     * throws and fails the whole parse.
     */
    private void parsePurposes(JSONArray arr_p, JSONObject acceptP) throws JSONException, NullPointerException {
        for (int i = 0; i < arr_p.length(); i++) {
            JSONObject json_p = arr_p.getJSONObject(i);
            boolean display = json_p.getBoolean(ConfigKeys.DISPLAY);
            String id = json_p.getString(ConfigKeys.PURPOSE_ID);
            JSONArray affectArray = json_p.getJSONArray(ConfigKeys.AFFECT_VENDOR);
            JSONArray affectedArray = json_p.getJSONArray(ConfigKeys.AFFECTED_VENDOR);
            String value = null;
            if (acceptP != null) {
                // optString returns "" for an id that was never saved, which the isEmpty check
                // below treats as unset.
                value = acceptP.optString(id);
            }
            if (TextUtils.isEmpty(value)) {
                boolean initializeValue = json_p.getBoolean(ConfigKeys.INITIAL_VALUE);
                value = initializeValue ? "1" : "0";
            }
            CMPData data = new CMPData();
            data.elementType = CustomCMPElementType.Purpose;
            data.id = id;
            data.name = json_p.getString(ConfigKeys.PURPOSE_NAME);
            data.display = display;
            data.selectedType = value;
            data.affectArray = affectArray;
            data.affectedArray = affectedArray;
            mCMPDataMap.put(id, data);
        }
    }

    /**
     * Same rules as parsePurposes, but for vendors: it reads vendor_id and vendor_name and the
     * affect_purpose and affected_purpose arrays.
     */
    private void parseVendors(JSONArray arr_s, JSONObject acceptS) throws JSONException, NullPointerException {
        for (int i = 0; i < arr_s.length(); i++) {
            JSONObject json_s = arr_s.getJSONObject(i);
            boolean display = json_s.getBoolean(ConfigKeys.DISPLAY);
            String id = json_s.getString(ConfigKeys.VENDOR_ID);
            JSONArray affectArray = json_s.getJSONArray(ConfigKeys.AFFECT_PURPOSE);
            JSONArray affectedArray = json_s.getJSONArray(ConfigKeys.AFFECTED_PURPOSE);
            String value = null;
            if (acceptS != null) {
                value = acceptS.optString(id);
            }
            if (TextUtils.isEmpty(value)) {
                boolean initializeValue = json_s.getBoolean(ConfigKeys.INITIAL_VALUE);
                value = initializeValue ? "1" : "0";
            }
            CMPData data = new CMPData();
            data.elementType = CustomCMPElementType.Vendor;
            data.id = id;
            data.name = json_s.getString(ConfigKeys.VENDOR_NAME);
            data.display = display;
            data.selectedType = value;
            data.affectArray = affectArray;
            data.affectedArray = affectedArray;
            mCMPDataMap.put(id, data);
        }
    }

    /**
     * Checks run in order: unsupported region (cmp_code_id set or IS_CHINA), missing version,
     * missing config path, cached config, then download. Each early failure goes only to the
     * callback; with a null callback it returns silently.
     */
    public void setupCustomCMP(String cmpVersion, @Nullable CGCustomcmpHelper.CGCustomCMPInitializeCallback callback){
        String globCommunity = String.valueOf(ContextConstantUtils.getNormalKV("cmp_code_id"));
        if (!TextUtils.isEmpty(globCommunity) || ContextConstantUtils.IS_CHINA) {
            if (callback != null) {
                CGError error = CGError.CGMethodNotImplemented;
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] custom cmp api is not supported: " + error.toJsonString());
                callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, error);
            }
            return;
        }

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[Custom-CMP-FUNC] custom cmp api is supported");

        if (TextUtils.isEmpty(cmpVersion)) {
            if (callback != null) {
                CGError error = CGError.CGParamsMissing;
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] custom CMP init failed , missing param: " + error.toJsonString());
                callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, error);
            }
            return;
        }
        final String configPath = this.cmpConfigPath;
        if (TextUtils.isEmpty(configPath)){
            if (callback != null) {
                CGError error = CGError.CGUnConfiguredFPCS;
                callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, error);
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] custom CMP CGUnConfiguredFPCS error:" + error.toJsonString());
            }
            return;
        }
        Context context = ContextConstantUtils.getActiveContext();
        //读取本地存储的 config 文件
        String config = CMPSharedPreferencesHelper.getData(context, CMPSharedPreferencesHelper.CG_CMP_CONFIG_KEY);

        // The cache holds the whole downloaded document keyed by version, and it is used only if
        // it contains cmpVersion; a missing version or unparsable cache falls through to the
        // download.
        if (!TextUtils.isEmpty(config)) {
            JSONObject localConfig;
            try {
                localConfig = new JSONObject(config);
                if (localConfig.has(cmpVersion)) {
                    parseLocalConfig(cmpVersion, localConfig, callback);
                    return;
                }
            } catch (JSONException e) {
                LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC]  local cmp exception = " + e.getMessage());
            }
        }
        // Also logged when the cache exists but lacks this version.
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[Custom-CMP-FUNC] local cmp rule config file not exist。");
        downCMPConfig(configPath, cmpVersion, callback);
    }

    /**
     * optJSONObject gives null when the entry is not an object; getUIJson then throws on it and
     * reports a parse error.
     */
    private void parseLocalConfig(String cmpVersion, JSONObject localConfig, CGCustomcmpHelper.CGCustomCMPInitializeCallback callback){
        JSONObject localJson = localConfig.optJSONObject(cmpVersion);
        getUIJson(cmpVersion, localJson, callback);
    }

    /**
     * Fetches the full config with GET. On success it caches the whole response before checking
     * for cmpVersion, so a response without that version is still cached and fails with
     * CGParamsError. On error it reports CGErrorUpdateFileFailed and then starts a background
     * retry that only refreshes the cache.
     */
    private void downCMPConfig(final String configPath, final String cmpVersion, final CGCustomcmpHelper.CGCustomCMPInitializeCallback callback) {
        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, " [Custom-CMP-FUNC] parse rule from local rule failed, try network download");
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("service_name", "cmp_cdn_request");
        CGJsonRequest cmpRequest = new CGJsonRequest(Request.Method.GET, configPath, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    if (callback != null) {
                        CGError result = CGError.CGErrorUpdateFileFailed;
                        callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, result);
                    }
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "response is null");
                    return;
                }
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[Custom-CMP-FUNC] update rule config success!");
                // 将返回数据存储到本地
                Context context = ContextConstantUtils.getActiveContext();
                CMPSharedPreferencesHelper.saveData(context,
                        CMPSharedPreferencesHelper.CG_CMP_CONFIG_KEY,
                        response.toString());
                if (response.has(cmpVersion)) {
                    JSONObject localJson = response.optJSONObject(cmpVersion);
                    getUIJson(cmpVersion, localJson, callback);
                } else {
                    if (callback != null) {
                        CGError result = CGError.CGParamsError;
                        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] update rule config failed. error:" + result.toJsonString());
                        callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, result);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    CGError result = CGError.CGErrorUpdateFileFailed;
                    result.setExtra(error.getMessage());
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "customcmp")
                            .module("customcmp")
                            .logType(CGLog.LogType.rum)
                            .errorCode(result.getErrCode())
                            .logLevel(CGLog.LogLevel.e).logs("[Custom-CMP-FUNC] update rule config failed. error:" + result.toJsonString())
                            .build());
                    callback.onCustomCMPInitialize(CustomCMPStatus.Error, null, result);
                }
                // Runs even when callback is null; its result never reaches the callback, it only
                // fills the cache for a later setup.
                requestCMPConfigRetry();
            }
        });
        // Volley's DefaultRetryPolicy with multiplier 1.0 doubles the timeout per retry: 5 s, then
        // 10 s, then 20 s, three attempts in all.
        cmpRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000, 2, 1.0f));
        NetworkUtils.add(cmpRequest);
    }

    /**
     * Downloads the config again from the current cmpConfigPath field and only saves it to the
     * cache; a later setupCustomCMP call is needed to use it.
     */
    private void requestCMPConfigRetry(){
        LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "[Custom-CMP-FUNC] download custom cmp config again!");
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("service_name", "cmp_cdn_request");
        CGJsonRequest cmpRequest = new CGJsonRequest(Request.Method.GET, cmpConfigPath, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response == null){
                    LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG,"response is null");
                    return;
                }
                // 将返回数据存储到本地
                Context context = ContextConstantUtils.getActiveContext();
                CMPSharedPreferencesHelper.saveData(context,
                        CMPSharedPreferencesHelper.CG_CMP_CONFIG_KEY,
                        response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.terminal(new CGNormalReportLog.Builder("customcmp", LOG_TAG)
                        .logLevel(CGLog.LogLevel.e).logs("setupCustomCMP error:" + error.getMessage()).build());

            }
        });
        // Longer timeouts than the first request: 30 s, 60 s, then 120 s.
        cmpRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 2, 1.0f));
        NetworkUtils.add(cmpRequest);
    }

    /**
     * Recomputes each element whose id appears in the changed element's affectArray; ids not in
     * the map are skipped by parseAffected.
     */
    private void parseAffect(@NonNull CMPData data){
        JSONArray arr = data.affectArray;
        if(arr == null){
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "parseAffect affectArray == null" + data.id);
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            String id = arr.optString(i);
            parseAffected(id);
        }
    }

    /**
     * Sets the target element to the AND of the elements in its affectedArray.
     */
    private void parseAffected(@NonNull String id){
        CMPData affectedData = mCMPDataMap.get(id);
        if (affectedData == null) {
            return;
        }
        JSONArray arr = affectedData.affectedArray;
        if(arr == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "parseAffected affectedArray == null" + affectedData.id);
            return;
        }
        affectedData.selectedType = getSelectedIDArray(arr);
    }

    /**
     * Returns "1" only if every id is in the map with selectedType "1"; a missing id gives "0",
     * and an empty array gives "1". Example: [P1, P2] with P1 "1" and P2 "0" gives "0".
     */
    private String getSelectedIDArray(@NonNull JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            String id = arr.optString(i);
            CMPData affectedData = mCMPDataMap.get(id);
            if (affectedData == null || !"1".equals(affectedData.selectedType)) {
                return "0";
            }
        }
        return "1";
    }

    /**
     * Maps the id of each displayed element to its "1" or "0" value; hidden elements are left out.
     */
    private JSONObject getSelectResult() throws JSONException {
        JSONObject obj = new JSONObject();
        for (String id: this.mCMPDataMap.keySet()) {
            CMPData data = this.mCMPDataMap.get(id);
            if (data!= null && data.display) {
                obj.put(data.id, data.selectedType);
            }
        }
        return obj;
    }

    /**
     * AcceptAll forces "1" and RejectAll forces "0" for displayed elements; any other action keeps
     * the user's selection.
     */
    private String getSelectedTypeByAction(CustomCMPCommitAction action, String selected, boolean display){
        if (!display) {
            return selected;
        }
        switch (action) {
            case AcceptAll:
                return "1";
            case RejectAll:
                return "0";
            default:
                return selected;
        }
    }

    /**
     * Empties the map but keeps the object; the callers test isEmpty, so an emptied map counts as
     * not initialized.
     */
    private void clear(){
        if (mCMPDataMap != null) {
            mCMPDataMap.clear();
        }
        if (this.comoJson != null) {
            this.comoJson= null;
        }
        this.mVersion = null;
    }

    /**
     * Reads four consent flags from the committed map, where optBoolean gives false for an absent
     * key. It then adds a timestamp, device id and country code. The result goes to the BI module,
     * Google Analytics consent, a saved Firebase status record and Adjust. Any exception here goes
     * to commitCustomCMPConsent's catch, which skips the later steps and clear().
     */
    private void reportStatus(@NonNull JSONObject json) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException, JSONException {
        LogUtil.terminal(new CGNormalReportLog.Builder("customcmp", LOG_TAG).logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum).logs(String.format("[Custom-CMP-FUNC] report dict : %s", json)).build());
        boolean ad_storage = json.optBoolean(ConfigKeys.AD_STORAGE);
        boolean ad_user_data = json.optBoolean(ConfigKeys.AD_USER_DATA);
        boolean ad_personalization = json.optBoolean(ConfigKeys.AD_PERSONALIZATION);
        boolean analytics_storage = json.optBoolean(ConfigKeys.ANALYTICS_STORAGE);

        long ts;
        // Uses the app live time when it is positive; otherwise it uses the wall clock.
        long appLiveTime = SystemUtil.getAppLiveTime();
        if (appLiveTime <= 0) {
            ts = System.currentTimeMillis();
        } else {
            ts = appLiveTime;
        }
        // The flags are read first because these extra fields are written into the same object
        // that is sent on.
        json.put("ts", ts);
        json.put("sdk_distinct_id", DeviceUtils.getDistinctId(ContextConstantUtils.getActiveContext()));
        json.put("country_code", CountryInfo.getInstance().getCountryCode());

        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.bi.CGBi", "sendCMPData", new Class[] {String.class}, new Object[] {json.toString()});

        Object ga = ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.marketing.googleanalytics.CGGoogleanalyticsHelper", "getInstance", null);
        // setConsentByInvoke is called only when getInstance returned an object.
        if(ga != null){
            ReflectionUtils.invokeInstanceMethod(ga, "setConsentByInvoke", new Class[]{boolean.class, boolean.class, boolean.class, boolean.class}, ad_storage, ad_user_data, ad_personalization, analytics_storage);
        }

        JSONObject saveJson = new JSONObject();
        saveJson.put("adPersonalizationBool", ad_personalization);
        saveJson.put("adUserDataBool", ad_user_data);
        saveJson.put("adStorageBool", ad_storage);
        saveJson.put("analyticsStorageBool", analytics_storage);
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), "SP_FIREBASE_STATUS", saveJson.toString());

        // The first argument is true only when the country's CMP region is "1".
        ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper", "cmpStatusReportAdjust", new Class[] {boolean.class, boolean.class, boolean.class}, new Object[] {"1".equals(CountryInfo.getInstance().getCmpRegion()), ad_personalization, ad_user_data});
    }

    /**
     * JSON key names shared by the downloaded config, the saved commit record and the UI JSON sent
     * to the callback.
     */
    public static class ConfigKeys{
        public static final String CONFIG = "config";
        public static final String COMO = "como";
        public static final String PURPOSE = "purpose";
        public static final String PURPOSE_ID = "purpose_id";
        public static final String PURPOSE_NAME = "purpose_name";
        public static final String VENDOR = "vendor";
        public static final String VENDOR_ID = "vendor_id";
        public static final String VENDOR_NAME = "vendor_name";
        /**
         * Key in the UI JSON purpose entries listing the ids that the purpose affects.
         */
        public static final String VENDOR_S = "vendors";
        public static final String ANALYTICS_STORAGE = "analytics_storage";
        public static final String AD_STORAGE = "ad_storage";
        public static final String AD_USER_DATA = "ad_user_data";
        public static final String AD_PERSONALIZATION = "ad_personalization";
        public static final String INITIAL_VALUE = "initial_value";
        public static final String AFFECT_PURPOSE = "affect_purpose";
        public static final String AFFECTED_PURPOSE = "affected_purpose";
        public static final String AFFECT_VENDOR = "affect_vendor";
        public static final String AFFECTED_VENDOR = "affected_vendor";
        public static final String VALUE = "value";
        public static final String VERSION = "version";
        public static final String DISPLAY = "display";
        public static final String UPDATE_DISPLAY = "update_display";
        public static final String ATT_REJECT_HIDE = "att_reject_hide";
    }
}
