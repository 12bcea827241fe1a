/*
 * Converts JSON objects into MarkEntity values, where title and color are required and the image
 * URL is optional.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.MarkEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkParser {

	public static MarkEntity parse(JSONObject o) throws JSONException {
		if (null == o)
			return null;
		MarkEntity m = new MarkEntity();
		m.setImageUrl(o.optString("imageUrl"));
		m.setTitle(o.getString("title"));
		m.setColor(o.getInt("color"));
		return m;
	}

	public static List<MarkEntity> parseList(JSONArray listArray) throws JSONException {
		// An empty array returns null rather than an empty list, so callers handle null for both a
		// missing and an empty array.
		if (null == listArray || listArray.length() == 0)
			return null;
		List<MarkEntity> l = new ArrayList<>();
		for (int i = 0; i < listArray.length(); i++) {

			// optJSONObject yields null for a non-object element, which parse passes back as null
			// and the loop skips.
			MarkEntity m = parse(listArray.optJSONObject(i));
			if (m != null)
				l.add(m);
		}
		return l;
	}
}
