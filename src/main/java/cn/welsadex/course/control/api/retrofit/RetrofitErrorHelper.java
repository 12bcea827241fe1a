/*
 * Pulls a numeric error code out of a failed Retrofit HTTP call by reading the error body as JSON
 * and taking its "err" integer.
 */
package cn.welsadex.course.control.api.retrofit;

import cn.welsadex.course.utils.Logger;

import org.json.JSONObject;

import retrofit.HttpException;

public class RetrofitErrorHelper {
    public static int getErrorCode(Throwable e) {
        // Returned unchanged when e is null or not an HttpException, or when the body can't be
        // read, isn't JSON, or has no integer "err".
        int errorCode = -999999;
        if (e != null && e instanceof HttpException) {
            try {
                String responseError = ((HttpException) e).response().errorBody().string();
                Logger.debug("RetrofitErrorHelper", " error response: " + responseError);
                JSONObject object = new JSONObject(responseError);
                errorCode = object.getInt("err");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return errorCode;
    }
}
