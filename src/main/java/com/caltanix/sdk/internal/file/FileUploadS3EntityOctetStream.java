/*
 * Sends the raw bytes of one local file as the body of a Volley request and hands the server's
 * reply, decoded as text, to a listener. The path is kept at construction and the file is read
 * only when Volley asks for the body, so the file must still exist when the request is sent. A
 * read failure surfaces as an unchecked exception from getBody.
 */
package com.caltanix.sdk.internal.file;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FileUploadS3EntityOctetStream extends Request<String> {

    /**
     * Appears only as a parameter of the Content-Type header; the body carries the file bytes with
     * no boundary markers around them.
     */
    private static final String BOUNDARY = "__FILE_UPLOAD_ENTITY__";
    private final Response.Listener<String> listener;
    private final Map<String, String> headers;

    private final String filePath;

    public FileUploadS3EntityOctetStream(int method,
                                         String url,
                                         String filePath,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.filePath = filePath;
        this.listener = listener;
        // Built once per request, and getHeaders returns this same map, so any entries added to it
        // stay on this request.
        headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream; boundary=" + BOUNDARY);
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;   // 设置request 头（request header）
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str = null;
        try {
            // The charset comes from the response's Content-Type header. If the named charset is
            // not supported, str stays null and the listener receives null as a successful result.
            str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException ignored) {
        }
        return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // Reads the file again on each call, so the body holds whatever is on disk when Volley
        // builds the request.
        return fileToByteArray(new File(filePath));
    }

    private byte[] fileToByteArray(File file) {
        FileInputStream fis = null;
        // 获得文件的字节数组
        try {
            // A missing file has length 0, so an empty array is made before FileInputStream throws.
            byte[] bytes = new byte[(int) file.length()];
            fis = new FileInputStream(file);
            fis.read(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            // Volley reports this to the error listener, and the request does not go out without
            // its content.
            throw new UncheckedIOException(e);
        } finally {
            // 关闭资源
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // No form parameters; the body comes only from getBody.
        return null;
    }
}
