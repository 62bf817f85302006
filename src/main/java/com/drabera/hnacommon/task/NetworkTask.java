/*
 * Carries one request for NetworkHelper: the URL and method fixed at construction, headers and
 * params from addHeader and addParams, an optional cookie, and the NetworkResponse told of the
 * outcome. NetworkHelper reads all of these when the task is queued and turns the params into a
 * query string for GET.
 */
package com.drabera.hnacommon.task;

import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.network.listener.NetworkResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络任务: URL, request type (0 GET, 1 POST, as Volley's Request.Method), headers, params,
 * the cookie to send and the NetworkResponse that NetworkHelper reports to.
 */
public class NetworkTask extends TXTask {

    /**
     * These equal Volley's Request.Method.GET and POST values, which NetworkHelper compares
     * against directly.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    private String url;
    private int requestType;
    /**
     * A later addHeader with the same key replaces the earlier value, and the same holds for
     * addParams.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so GET query parameters appear in the order they were
     * added.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String sendCookie;
    /**
     * The wildcards let a listener typed for any supertype of NetworkTask, JSONObject and
     * TXBaseException receive this task's results.
     */
    private NetworkResponse<? super NetworkTask, ? super JSONObject, ?, ? super TXBaseException> networkResponse;

    public NetworkTask(String url) {
        this(url, GET);
    }

    public NetworkTask(String url, int requestType) {
        this.url = url;
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestType() {
        return requestType;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSendCookie() {
        return sendCookie;
    }

    public void setSendCookie(String sendCookie) {
        this.sendCookie = sendCookie;
    }

    public NetworkResponse<? super NetworkTask, ? super JSONObject, ?, ? super TXBaseException> getNetworkResponse() {
        return networkResponse;
    }

    /**
     * NetworkHelper calls networkFinish(task) first and, only when it returns true,
     * onSuccessResponse(task, JSONObject) or onError(task, TXBaseException, null).
     */
    public void setNetworkResponse(NetworkResponse<? super NetworkTask, ? super JSONObject, ?, ? super TXBaseException> networkResponse) {
        this.networkResponse = networkResponse;
    }
}
