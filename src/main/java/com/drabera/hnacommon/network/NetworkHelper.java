/*
 * Sends NetworkTasks as JsonBaseRequests through one Volley queue, which init builds from the
 * application context. addJsonRequestTask appends GET params to the URL, returns POST params from
 * getParams, copies the headers and cookie, disables caching and retries, and queues the request.
 * When Volley answers, networkFinish(task) is called on the task's NetworkResponse. Only if it
 * returns true does onSuccessResponse or onError run, with the error mapped by toTXException.
 */
package com.drabera.hnacommon.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.drabera.hnacommon.exception.TXBaseException;
import com.drabera.hnacommon.exception.TXNetworkException;
import com.drabera.hnacommon.exception.TXNetworkParseException;
import com.drabera.hnacommon.exception.TXNoConnectionException;
import com.drabera.hnacommon.exception.TXServerException;
import com.drabera.hnacommon.exception.TXTimeoutException;
import com.drabera.hnacommon.exception.TXUnKnownException;
import com.drabera.hnacommon.network.listener.NetworkResponse;
import com.drabera.hnacommon.network.request.JsonBaseRequest;
import com.drabera.hnacommon.task.NetworkTask;
import com.drabera.hnacommon.utils.MLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求: sends NetworkTasks through one Volley queue as JsonBaseRequests.
 */
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Timeout for each request; with zero retries in the policy, a slow server fails after one
     * 15-second attempt.
     */
    private static final int TIMEOUT_MS = 15000;

    private static NetworkHelper instance;

    private Context appContext;
    private RequestQueue requestQueue;

    public static synchronized NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    /**
     * Called by the Application; a new Application gets a new queue.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // Only the first call, or a call with a new application context, builds a queue, and the
        // old queue is stopped so its dispatch threads end.
        if (requestQueue == null || appContext != this.appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            this.appContext = appContext;
            requestQueue = Volley.newRequestQueue(appContext);
        }
    }

    /**
     * GET params go into the query string, POST params become the JSON body.
     */
    public void addJsonRequestTask(final NetworkTask task) {
        if (requestQueue == null) {
            throw new IllegalStateException("NetworkHelper.init(context) has not been called");
        }
        final boolean isGet = task.getRequestType() == Request.Method.GET;
        String url = task.getUrl();
        // Example: a URL ending in /p with params a=1 and b=x y becomes .../p?a=1&b=x%20y. The
        // params keep their insertion order because NetworkTask stores them in a LinkedHashMap.
        if (isGet && !task.getParams().isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : task.getParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        // Copied once here, so headers added to the task after queuing are not sent.
        final Map<String, String> headers = new HashMap<>(task.getHeaders());
        JsonBaseRequest request = new JsonBaseRequest(task.getRequestType(), url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MLog.d(TAG, task.getDebugTag() + " <- " + response);
                        NetworkResponse<? super NetworkTask, ? super JSONObject, ?, ? super TXBaseException> listener = task.getNetworkResponse();
                        // networkFinish always runs before the success callback. A false return
                        // drops the response, and a task with no listener is only logged.
                        if (listener != null && listener.networkFinish(task)) {
                            listener.onSuccessResponse(task, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.e(TAG, task.getDebugTag() + " failed: " + error);
                        NetworkResponse<? super NetworkTask, ? super JSONObject, ?, ? super TXBaseException> listener = task.getNetworkResponse();
                        if (listener != null && listener.networkFinish(task)) {
                            // This path always passes null as the message.
                            listener.onError(task, toTXException(error), null);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Returns null for GET, whose params are already in the query string.
                return isGet ? null : task.getParams();
            }
        };
        if (!TextUtils.isEmpty(task.getSendCookie())) {
            request.setSendCookie(task.getSendCookie());
        }
        // Replies are never cached, so each request reaches the server.
        request.setShouldCache(false);
        // With 0 retries, a timed-out request is reported at once instead of being sent again, so
        // a POST is never repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the debug tag lets Volley's cancelAll find this request.
        request.setTag(task.getDebugTag());
        MLog.d(TAG, task.getDebugTag() + " -> " + url);
        requestQueue.add(request);
    }

    /**
     * Order matters: NoConnectionError is a subclass of NetworkError, so it is tested first to
     * keep its own type. Any other VolleyError becomes TXUnKnownException, which is built without
     * the cause.
     */
    private static TXBaseException toTXException(VolleyError error) {
        if (error instanceof TimeoutError) {
            return new TXTimeoutException(error);
        } else if (error instanceof NoConnectionError) {
            return new TXNoConnectionException(error);
        } else if (error instanceof NetworkError) {
            return new TXNetworkException(error);
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            return new TXServerException(error);
        } else if (error instanceof ParseError) {
            return new TXNetworkParseException(error);
        }
        return new TXUnKnownException();
    }
}
