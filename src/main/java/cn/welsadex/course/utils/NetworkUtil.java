package cn.welsadex.course.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.welsadex.course.R;

/**
 * Network state checks. getNetworkType gives the ConnectivityManager type of the active network
 * (ConnectivityManager.TYPE_WIFI 1, TYPE_MOBILE 0), or -1 when nothing is connected.
 */
public class NetworkUtil {

    private static final int TYPE_NONE = -1;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shows the default "network unavailable" toast when offline.
     */
    public static boolean checkNetworkAndShowToast(Context context) {
        return checkNetworkAndShowToast(context, R.string.utils_network_unavailable);
    }

    /**
     * Shows the given text as a toast when offline.
     */
    public static boolean checkNetworkAndShowToast(Context context, int resId) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtil.showToast(context, resId);
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
