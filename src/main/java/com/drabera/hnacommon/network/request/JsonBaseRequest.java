/*
 * Volley request that sends its parameters as a JSON body and parses the reply as a JSONObject. On
 * Volley's worker thread, parseNetworkResponse decodes the bytes with the header charset, copies
 * any USERCOOK cookie from Set-Cookie into a "cookies" field and attaches cache headers. Volley
 * then passes the result to deliverResponse, which calls the listener. Headers live in one mutable
 * map that setSendCookie writes into, so a cookie must be set before the request is sent.
 * setCacheKey can replace the default cache key.
 */
package com.drabera.hnacommon.network.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JsonBaseRequest extends Request<JSONObject> {
    private static final String TAG = "JsonBaseRequest";

    private Response.Listener<JSONObject> mListener;

    private String cacheKey;

    /**
     * One map per request, returned as-is by getHeaders so that setSendCookie can add to it.
     */
    private Map<String, String> headers = new HashMap<>();

    /**
     * 默认编码格式
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * 默认内容类型
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    public JsonBaseRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response resultResponse;
        try {

            // parseCharset falls back to Volley's default charset when Content-Type names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // only header names are logged, values may carry session cookies
            Log.w(TAG, "get headers in parseNetworkResponse " + response.headers.keySet().toString());

            // Stays empty when no USERCOOK cookie is found, so the "cookies" field is always
            // present in the result.
            String cookie = "";
            String originCookie = response.headers.get("Set-Cookie");
            if (!TextUtils.isEmpty(originCookie)) {
                // A lazy match up to the first semicolon: for "USERCOOK=abc; Path=/" the group is
                // "USERCOOK=abc;", semicolon included, and without a following semicolon nothing
                // matches.
                Pattern pattern = Pattern.compile("USERCOOK=.*?;");
                Matcher matcher = pattern.matcher(originCookie);
                if (matcher.find()) {
                    cookie = matcher.group();
                }
            }

            // A body that is not a JSON object, such as an array, HTML or an empty string, throws
            // JSONException and is caught below.
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("cookies", cookie);

            // parseCacheHeaders builds the cache entry, including its expiry, from headers such as
            // Cache-Control.
            resultResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad charset or bad JSON, is reported to the error listener
            // as a ParseError instead of escaping the worker thread.
            resultResponse = Response.error(new ParseError(e));
        }

        return resultResponse;
    }

    /**
     * 设置cookie
     *
     * @param cookie
     */
    public void setSendCookie(String cookie) {
        // The catch is there only because getHeaders declares AuthFailureError; the map returned
        // here does not throw.
        try {
            // getHeaders returns a mutable map; a subclass that overrides it must do the same.
            getHeaders().put("Cookie", cookie);
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
            Log.e(TAG, "set Cookie error in setSendCookie()");
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener may be null, and then a successful response goes unreported.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // Without setCacheKey, Volley's own key (method and URL) is used, so each URL has its own
        // cache entry.
        return cacheKey == null ? super.getCacheKey() : cacheKey;
    }

    /**
     * 返回内容类型
     */
    @Override
    public String getBodyContentType() {
        // Declares JSON so the server reads getBody's output as JSON and not as form-encoded data.
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Volley's base getParams returns null, so without an override no body is sent.
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParametersToJsonString(params, getParamsEncoding());
        }
        return null;
    }

    /**
     * Post请求体，与getBody相同
     * @return 字节数组
     * @throws AuthFailureError
     */
    @Override
    public byte[] getPostBody() throws AuthFailureError {

        // Volley's older POST path calls getPostBody, so delegating keeps both paths sending the
        // same JSON.
        return getBody();
    }

    /**
     * 把参数列表转换为json字符串
     *
     * @param params
     * @param paramsEncoding
     * @return
     */
    protected byte[] encodeParametersToJsonString(Map<String, String> params, String paramsEncoding) {
        try {
            // Every value is written as a JSON string: params a=1 become {"a":"1"}, never a
            // number.
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Wrapped as unchecked so that getBody keeps its AuthFailureError-only signature.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
