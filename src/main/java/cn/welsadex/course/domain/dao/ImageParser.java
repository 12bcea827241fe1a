/*
 * Maps JSON objects to Image instances, singly or from an array, with every field optional and a
 * null input yielding null instead of an exception.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageParser {

	public static Image parse(JSONObject o) throws JSONException {
		if (o == null) {
			return null;
		}
		Image image = new Image();
		image.set_id(o.optString("_id"));
		image.setWidth(o.optInt("width"));
		image.setHeight(o.optInt("height"));
		image.setUrl(o.optString("url"));
		return image;
	}

	/**
	 * An empty array gives an empty list, unlike a null array, which gives null; any element that
	 * is not a JSON object makes getJSONObject throw.
	 */
	public static List<Image> parseList(JSONArray listArr) throws JSONException {
		if (listArr == null) {
			return null;
		}
		List<Image> l = new ArrayList<>();
		for (int i = 0; i < listArr.length(); i++) {
			l.add(parse(listArr.getJSONObject(i)));
		}
		return l;
	}
}
