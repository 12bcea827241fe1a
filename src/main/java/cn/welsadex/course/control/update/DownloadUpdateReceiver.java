/*
 * Routes two broadcasts to the AppUpdateManager singleton: update-notification taps go to
 * handleDownloadIntent, and an install of this app's own package goes to onPackageAdded.
 */
package cn.welsadex.course.control.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.welsadex.course.utils.Logger;

public class DownloadUpdateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug("DownloadUpdateReceiver", " received " + action);
        if(action.equals("action_download_update")){
            //点击提示后
            AppUpdateManager.getInstance(context).handleDownloadIntent(context, intent);
        }else if(action.equals("android.intent.action.PACKAGE_ADDED")){
            //安装新的apk后
            String packageName = intent.getDataString().replaceAll("package:", "");
            // Package broadcasts carry data of the form "package:name", so removing the prefix
            // leaves the name to compare.
            String currentPackageName = context.getPackageName();
			if(packageName.equals(currentPackageName)){
				AppUpdateManager.getInstance(context).onPackageAdded(context);
			}
        }
	}
}
