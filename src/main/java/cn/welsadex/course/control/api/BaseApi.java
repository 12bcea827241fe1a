/*
 * Shared plumbing for the API classes: subclasses build a query URL with buildUrl, send it through
 * one of the static request helpers, and get the outcome back through an ApiCallback, always
 * paired with the caller's context object. Each helper wraps the callback in a Volley success
 * listener, which parses the body as JSON where needed, and in ErrorListener or
 * AccountErrorListener for failures. getErrorCode reduces a failure to an integer, which
 * AccountErrorListener uses to react to session errors, and sign with sortParams produces a
 * request signature over ordered parameters plus a secret.
 */
package cn.welsadex.course.control.api;

import android.util.Log;

import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.pay.channel.StringComparator;
import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.Events.CancelEvent;
import cn.welsadex.course.control.events.Events.ShareEvent;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.Uri;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    /**
     * Used only to read error response bodies in getErrorCode; an unsupported name would fall into
     * that method's catch and yield the fallback code.
     */
    private static String charset = "UTF-8";

    /**
     * accorrding to eroor get error code
     */
    public static int getErrorCode(Exception error) {
        // Fallback code. It is returned for a null error, for an error that is not a com.android.volley.VolleyError,
        // and when the response body cannot be read.
        int errorCode = -999999;

        if (error == null) {
            return errorCode;
        }
        if (!(error instanceof com.android.volley.VolleyError)) {
            return errorCode;
        }
        com.android.volley.VolleyError volleyError = (com.android.volley.VolleyError) error;
        // Without a readable body, the error's class decides the code, tested in this order; a
        // Volley NoConnectionError extends NetworkError, so it also yields -999997, and a class
        // matching none returns the fallback.
        if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
            if (error instanceof com.android.volley.TimeoutError) {
                return -999998;
            }
            if (error instanceof com.android.volley.NetworkError) {
                return -999997;
            }
            if (error instanceof com.android.volley.ServerError) {
                return -999995;
            }
            if (error instanceof com.android.volley.ParseError) {
                return -999996;
            }
            return errorCode;
        }
        // With a body, the code is the integer under "err" in its JSON, e.g. a body of {"err":1}
        // gives 1; a body that is not JSON or lacks "err" gives -999999.
        try {
            String responseString = new String(volleyError.networkResponse.data, charset);
            Log.d("Api", " error responce" + responseString);
            JSONObject errJson = new JSONObject(responseString);
            errorCode = errJson.getInt("err");
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -999999;
        }

        return errorCode;
    }

    /**
     * Query key for the app channel, used by the subclasses when they add the value from
     * AppUtils.getChannel to the parameters.
     */
    public static String channelKey = "channel";
    public static String baseUrl = ApiConfig2.getInstance().getSalt();

    /**
     * 构建http请求地址
     */
    protected static String buildUrl(String url, Map<String, String> params) {
        Uri.UriBuilder builder = Uri.parse(url).buildUpon();
        // A null map returns the parsed url unchanged; otherwise each entry becomes a query
        // parameter in the map's iteration order, which for a HashMap is not fixed.
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }

        return builder.toString();
    }

    /**
     * Copies the secondary entries into mainParams itself, not into a copy, and returns it; only a
     * null mainParams gets a new HashMap. On a shared key the secondary value wins, e.g. {a=1}
     * merged with {a=2, b=3} gives {a=2, b=3}.
     */
    protected static Map<String, String> mergeParams(Map<String, String> mainParams, Map<String, String> secondaryParams) {
        Map<String, String> mergeParams = mainParams != null ? mainParams : new HashMap<String, String>();
        if (secondaryParams != null) {
            Set<String> keys = secondaryParams.keySet();
            for (String key : keys) {
                mergeParams.put(key, secondaryParams.get(key));
            }
        }
        return mergeParams;
    }

    /**
     * Receives the outcome of one request; context is whatever object the caller passed in, handed
     * back unchanged so that one callback can serve several requests.
     */
    public static interface ApiCallback<T> {
        void onSuccess(T result, Object context);

        void onError(Exception e, Object context);
    }

    /**
     * Sends params with VolleyHelper.postRequest and parses the raw response text into a
     * JSONObject before calling onSuccess; text that is not JSON goes to onError instead.
     */
    protected static final void postJson(String url, Map<String, String> params, final ApiCallback<JSONObject> callback,
            final Object context) {
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (callback != null)
                        callback.onSuccess(new JSONObject(response), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e, context);
                }
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.postRequest(url, params, listener, errorListener, context);
    }

    /**
     * Issues VolleyHelper.getRequest with no request body and hands the already parsed JSONObject
     * straight to onSuccess.
     */
    protected static final void getJsonObject(String url, final ApiCallback<JSONObject> callback, final Object context) {
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (callback != null)
                    callback.onSuccess(response, context);
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.getRequest(url, (JSONObject) null, listener, errorListener, context);
    }

    /**
     * Same as postJsonWithErrorListener but with the default ErrorListener, so an SSL handshake
     * failure also shows the local time toast.
     */
    protected static final void postJsonObject(String url, Map<String, String> params, final ApiCallback<JSONObject> callback,
            final Object context) {
        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        postJsonWithErrorListener(url, params, callback, errorListener, context);
    }
    
    /**
     * Lets the caller supply its own error listener; the request goes out through
     * VolleyHelper.putRequest, and the response text is parsed into a JSONObject, with parse
     * failures sent to onError when a callback exists.
     */
    protected static final void postJsonWithErrorListener(String url, Map<String, String> params, final ApiCallback<JSONObject> callback,
            com.android.volley.Response.ErrorListener errorListener, final Object context) {
        
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (callback != null)
                        callback.onSuccess(new JSONObject(response), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e, context);
                    }
                }
            }
        };

        VolleyHelper.putRequest(url, params, listener, errorListener, context);
    }

    /**
     * Sends a request through VolleyHelper.deleteRequest with no parameters; failures go through
     * AccountErrorListener, so an error code of 1 also changes the login state before the callback
     * runs.
     */
    protected static final void getJson(String url, final ApiCallback<JSONObject> callback, final Object context) {
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    if (callback != null)
                        callback.onSuccess(new JSONObject(response), context);
                } catch (JSONException e) {
                    callback.onError(e, context);
                    e.printStackTrace();
                }
            }
        };

        com.android.volley.Response.ErrorListener errorListener = new AccountErrorListener(callback, context);
        VolleyHelper.deleteRequest(url, listener, errorListener, context);
    }

    /**
     * Like postJson, but passes the response text to onSuccess without parsing, so there is no
     * JSONException path here.
     */
    protected static final void postString(String url, Map<String, String> params, final ApiCallback<String> callback,
            final Object context) {
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (callback != null)
                    callback.onSuccess(response, context);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new ErrorListener(callback, context);
        VolleyHelper.postRequest(url, params, listener, errorListener, context);
    }

    /**
     * 返回签名字段
     */
    protected String sign(Map<String, String> params, String secret) {
        params = sortParams(params);

        StringBuilder tunnel = new StringBuilder();
        // 拼接参数
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            tunnel.append(key).append("=").append(value).append("&");
        }
        tunnel.append(secret);
        String signature = FileNameUtils.md5(tunnel.toString());
        return signature;
    }

    /**
     * Copies the entries into a TreeMap ordered by StringComparator, so the signature does not
     * depend on HashMap order; the input map is left untouched.
     */
    protected Map<String, String> sortParams(Map<String, String> params) {
        TreeMap<String, String> sortParams = null;
        if (params != null && !params.isEmpty()) {
            sortParams = new TreeMap<String, String>(new StringComparator());
            sortParams.putAll(params);
        }
        return sortParams;
    }

    /**
     * An SSLHandshakeException wrapped in a com.android.volley.NoConnectionError shows the local-time-error toast before the
     * callback runs. The toast is skipped when there is no application context.
     */
    public static class ErrorListener implements com.android.volley.Response.ErrorListener {
        /**
         * Both fields are stored as given and only read back in onErrorResponse; a null callback
         * just skips the callback step.
         */
        private ApiCallback<?> callback;
        private Object context;

        public ErrorListener(ApiCallback<?> callback, Object context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            if (error instanceof com.android.volley.NoConnectionError && error.getCause() != null && error.getCause() instanceof SSLHandshakeException) {
                Logger.error("Api", "local time error");
                if (MainApplication.getAppContext() != null)
                    ToastUtil.showToast(MainApplication.getAppContext(), R.string.local_time_error);
            }
            if (callback != null)
                callback.onError(error, context);
        }
    }

    /**
     * Same SSL handshake handling and callback delivery as ErrorListener, plus a reaction to
     * session errors that runs first.
     */
    public static class AccountErrorListener implements com.android.volley.Response.ErrorListener {
        private ApiCallback<?> callback;
        private Object context;

        /**
         * Leaves callback null, so the listener only performs the login-state and toast side
         * effects.
         */
        public AccountErrorListener() {

        }

        public AccountErrorListener(ApiCallback<?> callback, Object context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            // Error code 1 while logged in logs out and hands a CancelEvent to EventBus.getDefault().post.
            // When not logged in, a ShareEvent is handed there instead. This runs before the
            // callback.
            if (getErrorCode(error) == 1) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    AccountManager.getInstance().logout(null);
                    EventBus.getDefault().post(new CancelEvent());
                } else {
                    EventBus.getDefault().post(new ShareEvent());
                }
            }
            if (error instanceof com.android.volley.NoConnectionError && error.getCause() != null && error.getCause() instanceof SSLHandshakeException) {
                Logger.error("Api", "local time error");
                if (MainApplication.getAppContext() != null)
                    ToastUtil.showToast(MainApplication.getAppContext(), R.string.local_time_error);
            }
            if (callback != null) {
                callback.onError(error, context);
            }
        }
    }
}
