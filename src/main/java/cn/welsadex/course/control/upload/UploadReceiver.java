/*
 * Reacts to connectivity broadcasts by stopping or resuming draft uploads. lastNetworkState
 * remembers the last state acted on, so a repeated broadcast for the same state does nothing.
 * Losing the network or joining mobile data calls autoStopUpload with 0 or 1, and joining wifi
 * calls resumeUploads.
 */
package cn.welsadex.course.control.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

public class UploadReceiver extends BroadcastReceiver {

    // 0: no network, 1: mobile network, 2: wifi
    private int lastNetworkState = -1;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                // The initial -1 never matches, so the first broadcast without network always
                // stops uploads.
                if (lastNetworkState != 0) {
                    Logger.info("UploadReceiver" , "stop upload without net");
                    UploadController.autoStopUpload(context, 0);
                }
                lastNetworkState = 0;
                return;
            }

            // The extra may be null. A network that is neither connected wifi nor connected mobile leaves
            // lastNetworkState unchanged and does nothing.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (lastNetworkState != 2) {
                    Logger.info("UploadReceiver" ,  "startService wifi connected");
                    UploadController.resumeUploads(context);
                }
                // Set after resuming so a second wifi broadcast does not requeue drafts and start
                // the service again.
                this.lastNetworkState = 2;

                return;
            }

            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (lastNetworkState != 1) {
                    Logger.info("UploadReceiver" ,  "stop upload in mobile net");
                    UploadController.autoStopUpload(context, 1);
                }
                this.lastNetworkState = 1;
                return;
            }

        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // Media-mounted broadcasts only log, and only when the intent carries connected wifi
            // info; they change neither uploads nor lastNetworkState.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if( networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.info("UploadReceiver" , "startService media mounted");
            }
        }
    }
}
