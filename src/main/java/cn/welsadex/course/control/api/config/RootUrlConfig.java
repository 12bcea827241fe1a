/*
 * Holds the root URLs for each server group (course, IM, web, message, wallet) and lets a caller
 * switch a group to another host. Each setXxxRootUrl accepts only a host from that group's allow
 * list. It then stores the http or https root in a static field and saves the bare host to the
 * "RootUrls" preferences; a rejected host is logged and flagged through Checks.setRootUrlInvalid.
 * The getXxxHost methods strip the scheme back off, and the defaultXxx methods return fixed roots
 * whatever was set.
 */
package cn.welsadex.course.control.api.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.utils.Checks;
import cn.welsadex.course.utils.Logger;

public class RootUrlConfig {
	public static final String[] courseHosts = {
			"course2.service.example",
			"course-dev.staging.example",
			"course-pre.staging.example"
	};

	private static RootUrlConfig instance;
	/**
	 * These roots are static, so every caller shares them. They start as null until a setter
	 * succeeds, and until then the getters return an empty string.
	 */
	private static String courseRootUrl;
	private static String courseRootUrlHttps;

	public static final String[] imHosts = {
			"im.service.example",
			"im-dev.staging.example",
			"im-pre.staging.example"
	};
	private static String imRootUrl;

	public static final String[] webHosts = {
			"app.service.example",
			"app-dev.staging.example",
			"app-pre.staging.example"
	};
	private static String webRootUrl;

	public static final String[] msgHosts = {
			"course2.service.example",
			"course-dev.staging.example",
			"course-pre.staging.example"
	};
	private static String msgRootUrl;

	//钱包
	public static final String[] amountHosts = {
			"amount.service.example",
			"course-dev.staging.example:4000"
	};
	private static String amountRootUrl;

	/**
	 * Lazily creates the single instance on first use; the stored roots live in static fields
	 * rather than on this instance.
	 */
	public static RootUrlConfig getInstance() {
		if (instance == null) {
			synchronized (RootUrlConfig.class) {
				if (instance == null) {
					instance = new RootUrlConfig();
				}
			}
		}
		return instance;
	}

	private void saveRootUrl(Context context, String key, String value) {
		if (context != null) {
			// Only the bare host is written, under the keys course_root, im_root, web_root and
			// msg_root. apply() updates the in-memory preferences at once and writes to disk in
			// the background. With a null context nothing is saved.
			SharedPreferences sharedPreferences = context.getSharedPreferences("RootUrls", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	/**
	 * Uses an exact, case-sensitive match against the list, so a host with a scheme, path or
	 * different port is refused. A null host or null context is refused before the loop.
	 */
	private boolean isAllowedHost(Context context, String[] hostList, String host) {
    	if (host==null||context==null) {
			return false;
		}

        boolean isAllowed = false;
        for (int i = 0; i < hostList.length; i++) {
			if (hostList[i].equals(host)) {
				isAllowed = true;
				break;
			}
		}
        return isAllowed;
    }

	private void applyCourseUrls(Context context, String host) {
		// The course group keeps both an http and an https root built from the same host; each
		// other group keeps one scheme.
		courseRootUrl = "http://" + host;
		courseRootUrlHttps = "https://" +host;
	}

	private void applyImUrl(Context context, String host) {
		imRootUrl = "https://" + host;
	}

	private void applyWebUrl(Context context,String host){
		webRootUrl = "http://" + host;
	}

	private void applyMsgUrl(Context context, String host) {
		msgRootUrl = "http://" + host;
	}

	private void applyAmountUrl(Context context, String host) {
		amountRootUrl = "http://" + host;
	}

	/**
	 * Indexes 0 and 2 both select the first wallet host, 1 selects the staging host with port
	 * 4000, and any other index leaves the root unchanged. Unlike the setters, this saves nothing
	 * to preferences.
	 */
	public void selectAmountEnvironment(Context context, int index) {
		if (index == 0) {
			applyAmountUrl(context, "amount.service.example");
		} else if (index == 1){
			applyAmountUrl(context, "course-dev.staging.example:4000");
		} else if (index == 2) {
			applyAmountUrl(context, "amount.service.example");
		}
	}

	public void setCourseRootUrl(Context context,String url) {
		if (isAllowedHost(context, courseHosts, url)) {
			applyCourseUrls(context, url);
			saveRootUrl(context, "course_root", url);
		} else {
			Logger.warn("RootUrls", " url is not valid when setRootUrl");
			Checks.setRootUrlInvalid(true);
		}
	}

	public String getCourseHost() {
		if (courseRootUrl == null) {
			Logger.debug("RootUrls", "current selected url is null");
			return "";
		} else {
			return courseRootUrl.replaceFirst("http://", "");
		}
	}

	public void setImRootUrl(Context context, String url) {
		if (isAllowedHost(context, imHosts, url)) {
			applyImUrl(context, url);
			saveRootUrl(context, "im_root", url);
		} else {
			Logger.warn("RootUrls", " url is not valid when setRootUrl");
			Checks.setRootUrlInvalid(true);
		}
	}

	public String getImHost() {
		if (imRootUrl == null) {
			Logger.debug("RootUrls", "current selected url is null");
			return "";
		} else {
			return imRootUrl.replaceFirst("https://", "");
		}
	}

	public void setWebRootUrl(Context context, String url) {
		if (isAllowedHost(context, webHosts, url)) {
			applyWebUrl(context, url);
			saveRootUrl(context, "web_root", url);
		} else {
			Logger.warn("RootUrls", " url is not valid when setRootUrl");
			Checks.setRootUrlInvalid(true);
		}
	}

	public String getWebHost() {
		if (webRootUrl == null) {
			Logger.debug("RootUrls", "current selected url is null");
			return "";
		} else {
			return webRootUrl.replaceFirst("http://", "");
		}
	}

	public void setMsgRootUrl(Context context, String url) {
		if (isAllowedHost(context, msgHosts, url)) {
			applyMsgUrl(context, url);
			saveRootUrl(context, "msg_root", url);
		} else {
			Logger.warn("RootUrls", " url is not valid when setRootUrl");
			Checks.setRootUrlInvalid(true);
		}
	}

	public String getMsgHost() {
		if (msgRootUrl == null) {
			Logger.debug("RootUrls", "current selected url is null");
			return "";
		} else {
			return msgRootUrl.replaceFirst("http://", "");
		}
	}

	public String getAmountHost() {
		if (amountRootUrl == null) {
			Logger.debug("RootUrls", "current selected url is null");
			return "";
		} else {
			return amountRootUrl.replaceFirst("http://", "");
		}
	}

	public String defaultCourseUrl() {
		return "http://course2.service.example";
	}

	public String defaultSecureCourseUrl() {
		return "https://course2.service.example";
	}

	public String defaultImUrl() {
		return "https://im.service.example";
	}

	public String defaultAppUrl() {
		return "http://app.service.example";
	}

	public String defaultWebUrl() {
		return "http://www.service.example";
	}

	public String defaultCourseAltUrl() {
		return "http://course2.service.example";
	}

	public String defaultAmountUrl() {
		return "http://amount.service.example";
	}
}
