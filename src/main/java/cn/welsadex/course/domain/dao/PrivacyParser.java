/*
 * Reads the required integer "profile" and "feed" settings into a Privacy; a missing key throws
 * JSONException.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.Privacy;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyParser {

	public static Privacy parse(JSONObject o) throws JSONException {
		Privacy p = new Privacy();
		p.setProfileConfig(o.getInt("profile"));
		p.setFeedConfig(o.getInt("feed"));
		return p;
	}
}
