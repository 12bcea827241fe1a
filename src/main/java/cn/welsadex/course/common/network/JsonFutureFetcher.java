package cn.welsadex.course.common.network;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.utils.Logger;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class JsonFutureFetcher {
    private static JsonFutureFetcher instance;

    public static JsonFutureFetcher getInstance() {
        if (instance == null) {
            synchronized (JsonFutureFetcher.class) {
                if (instance == null) {
                    instance = new JsonFutureFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the caller with no timeout until the request finishes; a failed request surfaces as
     * ExecutionException from get().
     */
    public JSONObject fetchJson(String url) throws InterruptedException, ExecutionException {
        Logger.debug("VolleyFutureHelper", "get " + url);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // method 0: GET
        JsonObjectRequest request = new JsonObjectRequest(0, url, null, future, future);
        MainApplication.getInstance().addToRequestQueue(request);
        return future.get();
    }
}
