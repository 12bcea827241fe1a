/*
 * Builds DownloadUrls from a JSON object in one static call. The high and standard keys fill the
 * opposite fields, super maps directly, and an absent key leaves null.
 */
package cn.welsadex.course.control.download;

import org.json.JSONObject;

public class DownloadUrlsParser {
	public static DownloadUrls parse(JSONObject body) {
		DownloadUrls urls = new DownloadUrls();

		String standard = body.optString("high", null); // 视频返回对象，high is
													// standard
		String high = body.optString("standard", null); // standard is high
		String superUrl = body.optString("super", null);

		urls.setStandard(standard);
		urls.setHigh(high);
		urls.setSuperUrl(superUrl);

		return urls;
	}
}
