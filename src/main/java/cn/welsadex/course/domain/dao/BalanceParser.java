/*
 * Turns the "orders" array of a JSON object into a list of BalanceEntity objects, one per element,
 * copying amount, pay time and type.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.BalanceEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser {

	public static List<BalanceEntity> parse(JSONObject o) throws JSONException {
		List<BalanceEntity> mList = new ArrayList<>();
		// A missing key or an unconvertible value throws JSONException here or in the getters
		// below, so one bad order aborts the whole list.
		JSONArray listArr = o.getJSONArray("orders");
		for (int i = 0; i < listArr.length(); i++) {
			JSONObject json = listArr.getJSONObject(i);
			BalanceEntity entity = new BalanceEntity();
			entity.setPayAmount(json.getInt("amount"));
			entity.setPayTime(json.getLong("payTime"));
			entity.setPayType(json.getString("oType"));
			mList.add(entity);
		}
		return mList;
	}
}
