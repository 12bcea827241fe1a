/*
 * Base for payment channels: it holds the activity, handler, callback and channel id/key that
 * subclasses share, turns Volley failures into numeric error codes, maps server ack values to
 * result codes, and signs request parameters. setChannelInfo must come before signParams, since
 * the key is appended to the signed string. Every callback call is skipped when no callback is
 * set.
 */
package cn.welsadex.pay.channel;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import cn.welsadex.course.utils.FileNameUtils;

public abstract class PayChannel {


    /**
     * 解析jaxus errorcode
     */
    public static int getErrorCode(Exception e) {
        // 99999 is the fallback for a null exception, a non-Volley exception and an unreadable
        // body; resolveErrorCode treats it as "no code found".
        int err = 99999;
        if (e == null || !(e instanceof VolleyError))
            return err;

        VolleyError cause = (VolleyError) e;
        // Subtypes are checked first, so a body is read only for a plain VolleyError or an
        // unlisted subtype; a TimeoutError gives 99998 whatever its body.
        if (e instanceof TimeoutError) {
            err = 99998;
        } else if (e instanceof NetworkError) {
            err = 99997;
        } else if (e instanceof ServerError) {
            err = 99995;
        } else if (e instanceof ParseError) {
            err = 99996;
        } else {

            if (cause.networkResponse != null && cause.networkResponse.data != null) {
                try {
                    // The body must be a JSON object with an integer "err"; any parse failure
                    // falls back to 99999.
                    String responseString = new String(cause.networkResponse.data, charset);
                    JSONObject jsonObject = new JSONObject(responseString);
                    err = jsonObject.getInt("err");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    err = 99999;
                }
            }
        }
        return err;

    }

    /**
     * 取出网络响应的状态码
     */
    public static int getStatusCode(Exception e) {
        int err = 99999;
        if (e == null || !(e instanceof VolleyError))
            return err;

        VolleyError cause = (VolleyError) e;
        if (cause.networkResponse != null) {
            err = cause.networkResponse.statusCode;
        }
        return err;

    }

    /**
     * 错误码解析
     */
    public static int resolveErrorCode(Exception e) {
        // Falls back to the HTTP status only when no code was found: a plain VolleyError with a
        // 500 response and no "err" in its body gives 99999 first, then 500 here. A null exception
        // gives 99999 from both steps.
        int errorCode = getErrorCode(e);
        if(errorCode == 99999){
            errorCode = getStatusCode(e);
        }
        return errorCode;
    }

    // 将服务端返回的ack转换为回调结果码
    protected int mapResultCode(int ack) {
        // Any other ack, including 0, stays 300000; for example ack 2 gives 300002.
        int result = 300000;
        switch (ack) {
            case 1:
                result = 300001;
                break;
            case 2:
                result = 300002;
                break;
            case 3:
                result = 300003;
                break;
            default:
                break;
        }
        return result;
    }



    protected Handler handler;
    protected PayCallback callback;
    protected String channelId;
    protected String channelKey;
    protected Activity activity;
    private static String charset = "UTF-8";


    public PayChannel(Activity activity) {
        this.activity = activity;
    }


    protected String buildUrl(String url, Map<String, String> params) {
        // Each entry is appended to whatever query the url already carries; a null map leaves just
        // the parsed url.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key).toString());
            }
        }
        return builder.toString();
    }

    protected void notifyError(int code, int errorCode, String errorMsg){
        // Callers in UnionPayChannel pass 0 as code for server steps and 3 for the payment plugin.
        if(callback != null) callback.onError(code, errorCode, errorMsg);
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void setChannelInfo(String channelId, String channelKey) {
        this.channelId = channelId;
        this.channelKey = channelKey;
    }

    protected void logParams(Map<String, String> params) {
        if (params == null)
            return;
        for (String key : params.keySet()) {
            Log.d("water", "key: " + key + " value: " + params.get(key).toString());
        }
    }

    protected String signParams(Map<String, String> params) {
        // Keys are sorted, so the signature does not depend on map order: {notifyOrderTime=t,
        // channelId=c} is hashed as "channelId=c&notifyOrderTime=t&" followed by channelKey. The
        // map must be non-empty, because sortParams returns null for null or empty input.
        Map<String, String> sorted = sortParams(params);
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> kv:sorted.entrySet()){
            sb.append(kv.getKey()).append("=").append(kv.getValue()).append("&");
        }
        String raw = sb.append(channelKey).toString();
        String sign = FileNameUtils.md5(raw);
        return sign;
    }

    protected Map<String, String> sortParams(Map<String, String> params) {
        // The copy is sorted and the caller's map is left as it was, so callers can add "sign" to
        // their own map afterwards.
        Map<String, String> sorted = null;
        if (params != null && !params.isEmpty()) {
            sorted = new TreeMap<String, String>(new StringComparator());
            sorted.putAll(params);
        }
        return sorted;
    }
}
