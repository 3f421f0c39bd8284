/*
 * Builds the encrypted request sent to the gateway. encodeRaw encrypts the plaintext body with a
 * fresh AES key in ECB mode and encrypts that key with the RSA public key from RSAKeyManager. It
 * packs both, with device metadata, a timestamp and a random UUID, into a GatewayRequestPayload
 * that also receives the raw AES key. buildTransportRequest turns the payload into an HTTP
 * request, putting the envelope fields in the query string for GET and in a JSON body otherwise.
 * The multipart upload path pairs buildUploadPlaceholder with buildUploadFormFields, and both
 * builders merge caller headers, cookies and Cache-Control the same way.
 */
package com.caltanix.sdk.network.gateway;

import com.caltanix.sdk.network.client.HttpMethod;
import com.caltanix.sdk.network.client.NetworkConfiguration;
import com.caltanix.sdk.network.client.NetworkError;
import com.caltanix.sdk.network.client.NetworkUrl;
import com.caltanix.sdk.network.client.RequestOptions;
import com.caltanix.sdk.network.crypto.CryptoException;
import com.caltanix.sdk.network.crypto.CryptoService;
import com.caltanix.sdk.network.crypto.RSAKeyManager;
import com.caltanix.sdk.network.engine.TransportHttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 编码器：明文 → RequestPayload + TransportHttpRequest。
 */
public final class GatewayEncoder {
    private GatewayEncoder() {}

    /**
     * JSON_UTF8 is given with the body, while JSON_HEADER is added as a separate Content-Type
     * header on non-GET requests.
     */
    public static final String JSON_HEADER = "application/json";
    public static final String JSON_UTF8   = "application/json; charset=utf-8";

    /**
     * 执行实际的 AES-ECB + RSA 封装。
     *
     * @param plainPayload 明文请求体。
     * @param action       Gateway action。
     * @param config       解出本次请求的公钥版本与 metadata 所需的配置。
     */
    public static GatewayRequestPayload encodeRaw(
            byte[] plainPayload,
            String action,
            NetworkConfiguration config
    ) throws NetworkError {
        // Key generation and both encryptions share one try, so a CryptoException from any of them
        // becomes an encryption error.
        CryptoService crypto = CryptoService.getInstance();
        byte[] aesKey;
        String encryptedData;
        String rsaEncryptedAesKey;
        try {
            // A new AES key is made on every call and handed to the payload unencrypted, alongside
            // its RSA-encrypted form.
            aesKey = crypto.generateAESKey();
            encryptedData = crypto.aesECBEncrypt(plainPayload, aesKey);
            RSAKeyManager keyMgr = RSAKeyManager.getInstance();
            rsaEncryptedAesKey = crypto.rsaEncrypt(aesKey, keyMgr.getPublicKey());
        } catch (CryptoException e) {
            throw NetworkError.encryption(e);
        }

        // Copied into a new HashMap so the payload gets its own mutable map rather than the one
        // collect returns.
        Map<String, Object> metadata = new HashMap<>(
                InternalDeviceInfo.collect(config.applicationContext, config.deviceInfoProvider)
        );
        long timestamp = System.currentTimeMillis();
        String requestUUID = UUID.randomUUID().toString();
        RSAKeyManager keyMgr = RSAKeyManager.getInstance();
        // The RSA protocol version placed on the payload is chosen by the key manager from the
        // configured version, not taken from the configuration directly.
        String effectiveRsa = keyMgr.getEffectiveRsaProtocolVersion(config.protocolVersion);

        return new GatewayRequestPayload(
                requestUUID,
                "v1",
                timestamp,
                action,
                effectiveRsa,
                rsaEncryptedAesKey,
                encryptedData,
                metadata,
                aesKey
        );
    }

    /**
     * 从 RequestPayload + 原始请求上下文构造 TransportHttpRequest。
     */
    public static TransportHttpRequest buildTransportRequest(
            GatewayRequestPayload payload,
            NetworkUrl sealedUrl,
            HttpMethod method,
            double timeoutSeconds,
            RequestOptions options
    ) throws NetworkError {
        // Null options act as defaults; a baseUrlOverride replaces the sealed URL entirely, and a
        // timeoutOverrideMs replaces the computed timeout.
        RequestOptions ropts = options != null ? options : new RequestOptions();
        NetworkUrl url = ropts.baseUrlOverride != null ? ropts.baseUrlOverride : sealedUrl;
        // Seconds become milliseconds with truncation: 2.5 gives 2500 and 0.0019 gives 1.
        long defaultTimeoutMs = (long) (timeoutSeconds * 1000.0);
        long timeoutMs = ropts.timeoutOverrideMs != null ? ropts.timeoutOverrideMs : defaultTimeoutMs;

        TransportHttpRequest.Builder builder = TransportHttpRequest.builder()
                .timeoutMs(timeoutMs);

        // 加密协议固定 headers
        builder.addHeader("X-Sign", payload.aesKey);
        builder.addHeader("X-Security-Version", payload.rsaPublicKeyVersion);

        // GET carries no body or Content-Type; every envelope field, including the encrypted data
        // and the metadata JSON, goes into the query string through appendQuery.
        if (method == HttpMethod.GET) {
            NetworkUrl withQuery = appendQuery(url, payload);
            builder.method("GET").url(withQuery.toString());
        } else {
            builder.method(method.getRawValue()).url(url.toString());
            try {
                // A failure while serialising the payload is reported as an unknown error, not an
                // encryption or decoding one.
                builder.body(payload.toJSONBytes(), JSON_UTF8);
            } catch (Exception e) {
                throw NetworkError.unknown(e);
            }
            builder.addHeader("Content-Type", JSON_HEADER);
        }

        // 调用方自定义 headers；Cookie 头单独取出，与下方 cookies 合并
        String pendingCookieFromHeaders = null;
        // Caller headers are added after the protocol headers. A Cookie header, matched
        // case-insensitively, is held back for merging, and with several such keys the last one
        // iterated wins.
        for (Map.Entry<String, String> entry : ropts.headers.entrySet()) {
            if ("Cookie".equalsIgnoreCase(entry.getKey())) {
                pendingCookieFromHeaders = entry.getValue();
                continue;
            }
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        // cookies 字典转换为 Cookie header
        if (!ropts.cookies.isEmpty()) {
            StringBuilder cookieBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : ropts.cookies.entrySet()) {
                // Cookies are joined as name=value pairs separated by "; " in map iteration order
                // and placed after any Cookie header, e.g. header a=1 plus cookies {b:2} gives
                // a=1; b=2.
                if (cookieBuilder.length() > 0) cookieBuilder.append("; ");
                cookieBuilder.append(entry.getKey()).append("=").append(entry.getValue());
            }
            String cookiePart = cookieBuilder.toString();
            if (pendingCookieFromHeaders != null) {
                builder.addHeader("Cookie", pendingCookieFromHeaders + "; " + cookiePart);
            } else {
                builder.addHeader("Cookie", cookiePart);
            }
        } else if (pendingCookieFromHeaders != null) {
            builder.addHeader("Cookie", pendingCookieFromHeaders);
        }
        // An empty cacheControl is treated like null and adds no header.
        if (ropts.cacheControl != null && !ropts.cacheControl.isEmpty()) {
            builder.addHeader("Cache-Control", ropts.cacheControl);
        }

        return builder.build();
    }

    /**
     * multipart 上传路径：构造 POST 占位 TransportHttpRequest，body 留空。
     */
    public static TransportHttpRequest buildUploadPlaceholder(
            GatewayRequestPayload payload,
            NetworkUrl sealedUrl,
            long timeoutMs,
            RequestOptions options
    ) {
        // Unlike buildTransportRequest, this takes the timeout already in milliseconds and sets
        // only X-Request-UUID, without X-Sign or X-Security-Version. The envelope fields come
        // separately from buildUploadFormFields.
        RequestOptions ropts = options != null ? options : new RequestOptions();
        NetworkUrl url = ropts.baseUrlOverride != null ? ropts.baseUrlOverride : sealedUrl;
        TransportHttpRequest.Builder builder = TransportHttpRequest.builder()
                .method("POST")
                .url(url.toString())
                .timeoutMs(timeoutMs);
        // 空 body + 空 contentType
        builder.addHeader("X-Request-UUID", payload.requestUUID);
        builder.body(new byte[0], null);
        String headerCookie = null;
        for (Map.Entry<String, String> entry : ropts.headers.entrySet()) {
            if ("Cookie".equalsIgnoreCase(entry.getKey())) {  // 单独合并
                headerCookie = entry.getValue();
                continue;
            }
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        if (!ropts.cookies.isEmpty()) {
            StringBuilder cb = new StringBuilder();
            for (Map.Entry<String, String> entry : ropts.cookies.entrySet()) {
                if (cb.length() > 0) cb.append("; ");
                cb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            // Same cookie merge as buildTransportRequest: the header value first, then the joined
            // cookies.
            builder.addHeader("Cookie", headerCookie != null ? headerCookie + "; " + cb : cb.toString());
        } else if (headerCookie != null) {
            builder.addHeader("Cookie", headerCookie);
        }
        if (ropts.cacheControl != null && !ropts.cacheControl.isEmpty()) {
            builder.addHeader("Cache-Control", ropts.cacheControl);
        }
        return builder.build();
    }

    private static NetworkUrl appendQuery(NetworkUrl url, GatewayRequestPayload payload) {
        // Adds the same six fields, under the same names, that buildUploadFormFields puts in the
        // upload form.
        NetworkUrl.Builder builder = url.newBuilder();
        builder.addQueryParameter("request_uuid", payload.requestUUID);
        builder.addQueryParameter("version", payload.version);
        builder.addQueryParameter("timestamp", String.valueOf(payload.timestamp));
        builder.addQueryParameter("action", payload.action);
        builder.addQueryParameter("request_data", payload.encryptedRequestData);
        String metaJson = payload.getMetadataJSONString();
        builder.addQueryParameter("metadata", metaJson);
        return builder.build();
    }

    /**
     * multipart 上传路径的 form body 字段集合。
     */
    public static Map<String, String> buildUploadFormFields(GatewayRequestPayload payload) {
        // A HashMap gives the form fields no fixed order.
        Map<String, String> fields = new HashMap<>();
        fields.put("request_uuid", payload.requestUUID);
        fields.put("version", payload.version);
        fields.put("timestamp", String.valueOf(payload.timestamp));
        fields.put("action", payload.action);
        fields.put("request_data", payload.encryptedRequestData);
        fields.put("metadata", payload.getMetadataJSONString());
        return fields;
    }
}
