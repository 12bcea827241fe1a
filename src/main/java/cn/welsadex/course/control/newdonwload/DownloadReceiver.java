/*
 * Reacts to connectivity broadcasts by cancelling downloads when the network is lost, starting
 * them on wifi and calling the restart helper on mobile data, then posting a StringArrayValue
 * event. lastNetState remembers the last kind of network seen, so a repeated broadcast for the
 * same kind only updates it.
 */
package cn.welsadex.course.control.newdonwload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.welsadex.course.control.c.params.StringArrayValue;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import de.greenrobot.event.EventBus;

public class DownloadReceiver extends BroadcastReceiver {
	// 0: no network, 1: mobile network, 2: wifi
	private int lastNetState = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				if (lastNetState != 0) {
					Logger.info("DownloadReceiver", "stop download without net");
					DownloadHelper2.cancelDownloads(context);
					EventBus.getDefault().post(new StringArrayValue());
				}
				lastNetState = 0;
			} else {
				// The network type comes from the broadcast's networkInfo extra; with no extra, or
				// a type that is neither wifi nor mobile, neither the downloads nor lastNetState
				// change.
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				if ((networkInfo != null) && (networkInfo.isConnected())
						&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
					if (lastNetState != 2) {
						Logger.info("DownloadReceiver", "start download wifi connected");
						DownloadHelper2.startDownloads(context);
						EventBus.getDefault().post(new StringArrayValue());
					}
					lastNetState = 2;
				} else if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
					if (lastNetState != 1) {
						Logger.info("DownloadReceiver", "stop download in mobile net");
						DownloadHelper2.restartDownloads(context);
						EventBus.getDefault().post(new StringArrayValue());
					}
					lastNetState = 1;
				}
			}
		} else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
			// On a media mount this branch only writes a log line, and only when the extra reports
			// a connected wifi network.
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra("networkInfo");
			if ((networkInfo != null) && (networkInfo.isConnected())
					&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				Logger.info("DownloadReceiver", "start download media mounted");
			}
		}
	}
}
