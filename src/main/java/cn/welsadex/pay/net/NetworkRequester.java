package cn.welsadex.pay.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * The request queue of the payment channels. One queue per process, on the application context.
 */
public class NetworkRequester {

    private static NetworkRequester instance;

    private final RequestQueue queue;

    private NetworkRequester(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkRequester getInstance(Activity activity) {
        if (instance == null) {
            instance = new NetworkRequester(activity);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    /**
     * POSTs the parameters as a form and hands the answer text to the listener. The tag (the
     * order, or null) marks the request in the queue.
     */
    public void send(String url, final Map<String, String> params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener, Object tag) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        queue.add(request);
    }
}
