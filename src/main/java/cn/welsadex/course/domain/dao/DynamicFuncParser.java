/*
 * Builds a list of DynamicFunc entries from the "availFuncs" JSON array, where each element
 * supplies a type, a title and a description.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.DynamicFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFuncParser {

	public static List<DynamicFunc> parseList(JSONObject o) throws JSONException {
		List<DynamicFunc> list = new ArrayList<>();
		JSONArray listArr = o.getJSONArray("availFuncs");
		for (int i = 0; i < listArr.length(); i++) {
			JSONObject json = listArr.getJSONObject(i);
			DynamicFunc m = new DynamicFunc();
			// Only fType is required; a missing title becomes an empty string through optString,
			// the same as the explicit default used for description.
			m.setFuncType(json.getInt("fType"));
			m.setTitle(json.optString("title"));
			m.setDescription(json.optString("description", ""));
			list.add(m);
		}
		return list;
	}
}
