package cn.welsadex.course.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * Each hook forwards to both MobclickAgent and TCAgent, so both services see the same lifecycle
 * and events.
 */
public class AnalyticsHelper {
	public static void init(Context context) {
		TCAgent.init(context);
		TCAgent.setReportUncaughtExceptions(true);
		MobclickAgent.setCatchUncaughtExceptions(true);
		// Automatic activity duration tracking is off, so screens are timed only through
		// onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * Call from every Activity's onResume, paired with onPause below.
	 */
	public static void onResume(Activity activity) {
		MobclickAgent.onResume(activity);
		TCAgent.onResume(activity);
	}

	public static void onPause(Activity activity) {
		MobclickAgent.onPause(activity);
		TCAgent.onPause(activity);
	}

	/**
	 * Marks the start of a manually tracked page.
	 */
	public static void onPageStart(Context context, String viewName) {
		MobclickAgent.onPageStart(viewName);
		TCAgent.onPageStart(context, viewName);
	}

    /**
     * Marks the end of a manually tracked page.
     */
	public static void onPageEnd(Context context, String viewName) {
		MobclickAgent.onPageEnd(viewName);
		TCAgent.onPageEnd(context, viewName);
	}

    public static void onEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
        TCAgent.onEvent(context, eventName);
    }
}
