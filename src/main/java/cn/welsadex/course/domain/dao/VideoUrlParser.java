/*
 * Copies the standard, high and super video URLs and an md5 string into a PlayInfo; absent keys
 * give null, and a null object returns a PlayInfo with no setters called.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.control.player.PlayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlParser {

	public static PlayInfo parse(JSONObject o) throws JSONException {
		PlayInfo p = new PlayInfo();
		if (o != null) {
			p.setStandardUrl(o.optString("standard", null));
			p.setHighUrl(o.optString("high", null));
			p.setSuperUrl(o.optString("super", null));
            p.setMd5(o.optString("md5", null));
		}
		return p;
	}
}
