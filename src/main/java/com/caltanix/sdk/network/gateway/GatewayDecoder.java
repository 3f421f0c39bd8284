/*
 * Turns a gateway HTTP response body into a GatewayRawResponse and then into typed business
 * objects. decodeEnvelope hands the bytes to a caller-supplied adapter when one is set. Otherwise
 * the default path parses the JSON envelope and decrypts response_data with AES-ECB when an
 * X-Encrypted marker of 1 appears in the HTTP headers or the JSON header. It then copies the
 * status, message, context, cause and business data out of response_data. validate rejects gateway
 * and business errors, and the decodeBusinessData methods strip nulls from the stored data and
 * convert it through Gson.
 */
package com.caltanix.sdk.network.gateway;

import com.caltanix.sdk.internal.ParsingDataUtil;
import com.caltanix.sdk.network.client.BaseDecodeAdapter;
import com.caltanix.sdk.network.client.EmptyResponse;
import com.caltanix.sdk.network.client.NetworkError;
import com.caltanix.sdk.network.client.RequestOptions;
import com.caltanix.sdk.network.crypto.CryptoException;
import com.caltanix.sdk.network.crypto.CryptoService;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gateway 响应解码器。纯逻辑类：解析外层 envelope，解 AES 解密 response_data，校验两层错误，解码 business 数据。
 */
public final class GatewayDecoder {
    private GatewayDecoder() {}

    /**
     * Shared Gson instance; the underscore naming policy maps a Java field such as requestId to
     * the JSON key request_id when business data is converted in decodeBusinessData.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * 解码外层 envelope。
     * <p>若提供了自定义 {@link com.caltanix.sdk.network.client.BaseDecodeAdapter}，则由其接管解码；
     * 否则交由 default 路径实现。
     */
    public static GatewayRawResponse decodeEnvelope(RequestOptions options, byte[] data) throws NetworkError {
        // Passes no decode context, so only a JSON header marker can trigger decryption, and a
        // response marked that way then fails for lack of an AES key.
        return decodeEnvelope(options, data, null);
    }

    public static GatewayRawResponse decodeEnvelope(RequestOptions options, byte[] data, GatewayEnvelopeDecodeContext ctx) throws NetworkError {
        // A null options argument is replaced with a fresh RequestOptions so the adapter lookup
        // below never dereferences null.
        RequestOptions opts = options != null ? options : new RequestOptions();
        BaseDecodeAdapter adapter = opts.adapter;
        // A custom adapter replaces the default parsing entirely and ctx is not used, so any
        // decryption is left to the adapter.
        if (adapter != null) {
            // A NetworkError from the adapter passes through unchanged; any other exception is
            // wrapped as a decoding error.
            try {
                return adapter.decodeEnvelope(data);
            } catch (NetworkError e) {
                throw e;
            } catch (Exception e) {
                throw NetworkError.decoding(e);
            }
        }
        return decodeEnvelopeDefault(data, ctx);
    }

    /**
     * envelope 解析的默认实现。
     */
    public static GatewayRawResponse decodeEnvelopeDefault(byte[] data) throws NetworkError {
        return decodeEnvelopeDefault(data, null);
    }

    /**
     * @param ctx 可为 null；HTTP 头或 JSON header 中 {@code X-Encrypted} 为 1 时，用 ctx 的 requestPlainAesKey 对 response_data 做 AES-ECB 解密。
     */
    public static GatewayRawResponse decodeEnvelopeDefault(byte[] data, GatewayEnvelopeDecodeContext ctx) throws NetworkError {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(jsonStr);

            // Missing fields fall back to an empty UUID, timestamp 0 and error_code -1; since
            // validate accepts only error_code 1, an envelope without error_code is rejected there
            // as a gateway error.
            String requestUUID = json.optString("request_uuid", "");
            long timestamp = json.optLong("timestamp", 0);
            int errorCode = json.optInt("error_code", -1);

            // Decryption runs before response_data is read, so the field extraction below and the
            // rawResponse map both see the decrypted object.
            if (shouldDecryptResponseData(json, ctx)) {
                byte[] plainAesKey = ctx != null ? ctx.requestPlainAesKey : null;
                // With the marker set, a missing or empty key ends decoding with an error before
                // any decryption is tried.
                if (plainAesKey == null || plainAesKey.length == 0) {
                    throw NetworkError.decoding(new IllegalStateException("X-Encrypted response requires plain AES key on GatewayRequestPayload"));
                }
                if (!json.has("response_data") || json.isNull("response_data")) {
                    throw NetworkError.decoding(new IllegalStateException("X-Encrypted response missing response_data"));
                }
                Object respDataObj = json.get("response_data");
                // The encrypted value must be a string; an object or number here is rejected
                // rather than parsed.
                if (!(respDataObj instanceof String)) {
                    throw NetworkError.decoding(new IllegalStateException("X-Encrypted response: response_data must be Base64 string"));
                }
                try {
                    CryptoService crypto = CryptoService.getInstance();
                    // A CryptoException becomes an encryption error; if the decrypted text is not
                    // a JSON object, the JSON exception reaches the outer catch and becomes a
                    // decoding error.
                    byte[] plaintextBytes = crypto.aesECBDecrypt((String) respDataObj, plainAesKey);
                    JSONObject plainInner = new JSONObject(new String(plaintextBytes, StandardCharsets.UTF_8));
                    // Replaces the ciphertext in place so the rest of the method treats encrypted
                    // and plain responses the same way.
                    json.put("response_data", plainInner);
                } catch (CryptoException e) {
                    throw NetworkError.encryption(e);
                }
            }

            // All business fields start null and stay null when response_data is absent or not a
            // JSON object; validate treats a null status as success.
            Integer responseStatus = null;
            String responseMessage = null;
            String uniContext = null;
            String uniCause = null;
            Object businessData = null;
            JsonObject uniDataJson = null;

            if (json.has("response_data") && !json.isNull("response_data")) {
                // optJSONObject yields null for a non-object response_data, for example a string
                // that was not decrypted because no marker was found.
                JSONObject responseData = json.optJSONObject("response_data");
                if (responseData != null) {
                    responseStatus = ParsingDataUtil.getStatusCode(responseData, -1);

                    if (responseData.has("uni_msg") && !responseData.isNull("uni_msg")) {
                        responseMessage = responseData.optString("uni_msg");
                    }
                    if (responseData.has("uni_context") && !responseData.isNull("uni_context")) {
                        uniContext = responseData.optString("uni_context");
                    }
                    if (responseData.has("uni_cause") && !responseData.isNull("uni_cause")) {
                        uniCause = responseData.optString("uni_cause");
                    }

                    // A uni_data key wins even when its value is null: businessData then stays
                    // null and data is not consulted, so decodeBusinessData reports missing data.
                    if (responseData.has("uni_data")) {
                        if (!responseData.isNull("uni_data")) {
                            // uniDataJson is set only for an object value; for an array or scalar
                            // it stays null while businessData still holds the converted value.
                            uniDataJson = jsonObjectValue(responseData, "uni_data");
                            businessData = jsonToJava(responseData.get("uni_data"));
                        }
                    } else if (responseData.has("data") && !responseData.isNull("data")) {
                        // 无 uni_data 时回退读取 data 字段
                        businessData = jsonToJava(responseData.get("data"));
                    }
                }
            }

            // The whole envelope, including any decrypted response_data, is also converted to
            // nested Maps and Lists and kept as the raw response.
            Map<String, Object> rawResponse = jsonObjectToMap(json);
            // Stays an empty immutable map unless header is a JSON object.
            Map<String, Object> headerMap = Collections.emptyMap();
            if (json.has("header") && !json.isNull("header")) {
                Object hObj = json.get("header");
                if (hObj instanceof JSONObject) {
                    headerMap = jsonObjectToMap((JSONObject) hObj);
                }
            }

            GatewayBusinessLayer business = new GatewayBusinessLayer(
                    responseStatus, responseMessage, uniContext, uniCause, businessData
            );
            return new GatewayRawResponse(requestUUID, timestamp, errorCode, business, rawResponse, headerMap, uniDataJson);

        } catch (NetworkError e) {
            throw e;
        } catch (Exception e) {
            throw NetworkError.decoding(e);
        }
    }

    /**
     * Bridges org.json to Gson by re-serialising the value and parsing it with JsonParser; a
     * non-object value or any parse failure yields null instead of an exception.
     */
    private static JsonObject jsonObjectValue(JSONObject parent, String key) {
        try {
            Object v = parent.get(key);
            if (!(v instanceof JSONObject)) {
                return null;
            }
            JsonElement el = JsonParser.parseString(((JSONObject) v).toString());
            if (el != null && el.isJsonObject()) {
                return el.getAsJsonObject();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The HTTP header is checked first and the JSON header only when that does not say 1; either
     * source alone is enough to decrypt.
     */
    private static boolean shouldDecryptResponseData(JSONObject json, GatewayEnvelopeDecodeContext ctx) {
        Map<String, String> hdr = ctx != null ? ctx.responseHttpHeaders : null;
        if (httpMarkedEncrypted(hdr)) {
            return true;
        }
        return jsonHeaderMarkedEncrypted(json);
    }

    private static boolean httpMarkedEncrypted(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return false;
        }
        return encryptedMarkerValue(getHeaderIgnoreCase(headers, "X-Encrypted"));
    }

    private static boolean jsonHeaderMarkedEncrypted(JSONObject json) {
        if (!json.has("header") || json.isNull("header")) {
            return false;
        }
        try {
            Object hObj = json.get("header");
            if (!(hObj instanceof JSONObject)) {
                return false;
            }
            String v = jsonHeaderValueIgnoreCase((JSONObject) hObj, "X-Encrypted");
            return encryptedMarkerValue(v);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Case-insensitive linear scan; if several keys differ only in case, the first in the map's
     * iteration order is used.
     */
    private static String getHeaderIgnoreCase(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first case-insensitive match. A JSON null stops the search and yields null, and
     * a number is truncated to int, so 1, 1.0 and 1.7 all become "1" while true or "yes" do not.
     */
    private static String jsonHeaderValueIgnoreCase(JSONObject header, String name) throws Exception {
        Iterator<String> keys = header.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            if (k != null && k.equalsIgnoreCase(name)) {
                Object val = header.get(k);
                if (val == null || val == JSONObject.NULL) {
                    break;
                }
                if (val instanceof Number) {
                    return String.valueOf(((Number) val).intValue());
                }
                return String.valueOf(val);
            }
        }
        return null;
    }

    /**
     * Only the trimmed text "1" counts, so " 1 " is true but "01" or "true" is false.
     */
    private static boolean encryptedMarkerValue(String s) {
        if (s == null) {
            return false;
        }
        return "1".equals(s.trim());
    }

    /**
     * 两层错误校验。
     */
    public static void validate(GatewayRawResponse response) throws NetworkError {
        // Layer 1: Gateway 错误
        if (response.errorCode != 1) {
            // Any error_code other than 1 is a gateway error, including the -1 default for a
            // missing field; the business context and cause are still attached.
            GatewayBusinessLayer b = response.business;
            throw NetworkError.gateway(
                    response.errorCode,
                    "Gateway error (error_code: " + response.errorCode + ")",
                    response.requestUUID,
                    b.uniContext,
                    b.uniCause
            );
        }

        // Layer 2: 业务错误
        GatewayBusinessLayer b = response.business;
        // A null status, as when response_data was missing or not an object, passes; only a
        // present status other than 1 fails, e.g. 0 or -1, with a generic message if uni_msg was
        // absent.
        if (b.responseStatus != null && b.responseStatus != 1) {
            String message = b.responseMessage != null ? b.responseMessage : "Business error";
            throw NetworkError.business(
                    b.responseStatus,
                    message,
                    response.requestUUID,
                    b.uniContext,
                    b.uniCause
            );
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T decodeBusinessData(GatewayRawResponse response, Class<T> responseClass) throws NetworkError {
        // EmptyResponse is returned before the data check, so a null or absent business payload is
        // accepted for this target.
        if (EmptyResponse.class.equals(responseClass)) {
            return (T) new EmptyResponse();
        }
        // 业务数据缺失或为 JSON null 时直接报解码错误
        Object raw = response.business.businessDataJSON;
        if (raw == null || JSONObject.NULL.equals(raw)) {
            throw NetworkError.decoding(new IllegalStateException("Missing 'data' in response_data (value is null or absent)"));
        }
        try {
            // Nulls and "<null>" strings are removed first; the rest is rendered to JSON text and
            // parsed into responseClass under the underscore naming policy, and any Gson failure
            // becomes a decoding error.
            Object cleaned = stripNullValues(response.business.businessDataJSON);
            String jsonStr = GSON.toJson(cleaned);
            return GSON.fromJson(jsonStr, responseClass);
        } catch (Exception e) {
            throw NetworkError.decoding(e);
        }
    }

    /**
     * Same steps as the Class overload for generic targets such as a list of a model type, but
     * without the EmptyResponse shortcut, so missing data always fails here.
     */
    public static <T> T decodeBusinessData(GatewayRawResponse response, Type type) throws NetworkError {
        Object raw = response.business.businessDataJSON;
        if (raw == null || JSONObject.NULL.equals(raw)) {
            throw NetworkError.decoding(new IllegalStateException("Missing 'data' in response_data (value is null or absent)"));
        }
        try {
            Object cleaned = stripNullValues(response.business.businessDataJSON);
            String jsonStr = GSON.toJson(cleaned);
            return GSON.fromJson(jsonStr, type);
        } catch (Exception e) {
            throw NetworkError.decoding(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> decodeBusinessDataAsMap(GatewayRawResponse response) {
        // Missing or null data, and data that is a list or scalar after cleaning, all yield a new
        // empty HashMap rather than an error.
        Object raw = response.business.businessDataJSON;
        if (raw == null || JSONObject.NULL.equals(raw)) {
            return new HashMap<>();
        }
        Object cleaned = stripNullValues(response.business.businessDataJSON);
        if (cleaned instanceof Map) {
            return (Map<String, Object>) cleaned;
        }
        return new HashMap<>();
    }

    /**
     * 递归清理 null 值（含 JSONObject.NULL 与 "<null>" 字符串）。
     */
    @SuppressWarnings("unchecked")
    private static Object stripNullValues(Object value) {
        // Recursion keeps empty containers: {"a":{"b":null}} becomes {"a":{}}, and [null,"<null>"]
        // becomes an empty list.
        if (value == null) return null;

        if (value instanceof Map) {
            Map<Object, Object> srcMap = (Map<Object, Object>) value;
            Map<String, Object> cleaned = new HashMap<>();
            for (Map.Entry<Object, Object> entry : srcMap.entrySet()) {
                Object v = entry.getValue();
                if (v == null || JSONObject.NULL.equals(v)) {
                    continue;
                }
                if (v instanceof String && "<null>".equals(v)) {
                    continue;
                }
                // Keys go through String.valueOf, so the cleaned map always has String keys even
                // if the source map did not.
                cleaned.put(String.valueOf(entry.getKey()), stripNullValues(v));
            }
            return cleaned;
        }

        if (value instanceof List) {
            List<Object> srcList = (List<Object>) value;
            List<Object> cleaned = new ArrayList<>();
            for (Object item : srcList) {
                if (item == null || JSONObject.NULL.equals(item)) {
                    continue;
                }
                if (item instanceof String && "<null>".equals(item)) {
                    continue;
                }
                cleaned.add(stripNullValues(item));
            }
            return cleaned;
        }

        // Values built by jsonToJava are already Lists and Maps; this branch handles any org.json
        // array that reaches here, turning nested objects into Maps.
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            List<Object> cleaned = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object item = jsonArray.opt(i);
                if (item == null || JSONObject.NULL.equals(item)) {
                    continue;
                }
                if (item instanceof String && "<null>".equals(item)) {
                    continue;
                }
                if (item instanceof JSONObject) {
                    try {
                        Map<String, Object> converted = jsonObjectToMap((JSONObject) item);
                        cleaned.add(stripNullValues(converted));
                    } catch (Exception e) {
                        // jsonObjectToMap declares a checked exception, so it is rethrown
                        // unchecked; inside decodeBusinessData the catch turns it into a decoding
                        // error.
                        throw new RuntimeException(e);
                    }
                } else if (item instanceof JSONArray) {
                    cleaned.add(stripNullValues(item));
                } else {
                    cleaned.add(item);
                }
            }
            return cleaned;
        }

        return value;
    }

    private static Object jsonToJava(Object value) throws Exception {
        // JSONObject.NULL becomes a Java null, so the resulting maps and lists hold plain nulls
        // that stripNullValues later drops.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonArrayToList((JSONArray) value);
        }
        return value;
    }

    private static Map<String, Object> jsonObjectToMap(JSONObject obj) throws Exception {
        // A HashMap does not keep the JSON key order.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonToJava(obj.get(key)));
        }
        return map;
    }

    private static List<Object> jsonArrayToList(JSONArray arr) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(jsonToJava(arr.get(i)));
        }
        return list;
    }
}
