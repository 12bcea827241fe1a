/*
 * Sets up crash handling at startup. It installs CrashHandler as the default uncaught-exception
 * handler, bound to the id of the thread that calls init. It then starts Bugly crash reporting
 * with the app's version name and code, the UMENG_CHANNEL meta-data value as the channel, and a
 * 5000 ms report delay.
 */
package cn.welsadex.course.control.crash;

import android.content.Context;

import cn.welsadex.course.utils.AppUtils;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyInitializer {
    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                context.getApplicationContext(), Thread.currentThread()
                .getId()));
        CrashReport.UserStrategy initializer = new CrashReport.UserStrategy(context.getApplicationContext());
        initializer.setAppVersion(
                AppUtils.getVersionName(context) + " version code is "
                        + AppUtils
                        .getVersionCode(context));
        initializer.setAppChannel(AppUtils.getMetaData(context, "UMENG_CHANNEL"));
        initializer.setAppReportDelay(5000);
        CrashReport.initCrashReport(context.getApplicationContext(), "", false, initializer);
    }
}
