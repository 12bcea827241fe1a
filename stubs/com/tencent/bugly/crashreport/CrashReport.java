// Stand-in for Tencent Bugly's CrashReport: no crash reporting service behind it; init keeps the
// strategy and reports nothing. (The served crashreport AARs carry native code (4.x) or send
// reports to Tencent's servers at init (2.x), so they are not used.)
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static UserStrategy strategy;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    public static class UserStrategy {

        private String appVersion;
        private String appChannel;
        private long appReportDelay;

        public UserStrategy(Context context) {
        }

        public synchronized UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public synchronized UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public synchronized UserStrategy setAppReportDelay(long delayMillis) {
            this.appReportDelay = delayMillis;
            return this;
        }
    }
}
