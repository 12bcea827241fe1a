/*
 * Checks the network type on each broadcast and, when it differs from the last one seen, posts a
 * StopEvent on wifi or a PauseEvent on mobile through EventBus.
 */
package cn.welsadex.course.control;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starting at -1 makes the first broadcast count as a change; the value lives only as long as
     * this receiver object.
     */
    public int networkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtil.getNetworkType(context);
        // Types other than 0 and 1 update the stored value but post no event.
        if (this.networkType != networkType) {
            this.networkType = networkType;

            // 1 = wifi, 0 = mobile
            if (this.networkType == 1) {
                Logger.info("NetworkReceiver", "change to wifi network");

                EventBus.getDefault().post(new Events.StopEvent());
            } else if (this.networkType == 0) {
                Logger.info("NetworkReceiver", "change to mobile network");

                EventBus.getDefault().post(new Events.PauseEvent());
            }
        }
    }
}
