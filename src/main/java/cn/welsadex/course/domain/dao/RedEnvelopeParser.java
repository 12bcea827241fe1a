/*
 * Fills a RedEnvelopeEntity from JSON, defaulting title, amount, balance and expired when they are
 * absent.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.RedEnvelopeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeParser {

	public static RedEnvelopeEntity parse(JSONObject o) throws JSONException {
		RedEnvelopeEntity m = new RedEnvelopeEntity();
		m.setTitle(o.optString("title", ""));
		m.setAmount(o.optInt("amount", 0));
		m.setBalance(o.optInt("balance", 0));
		// Both timestamps are required, so a missing getTime or endTime throws JSONException.
		m.setGetTime(o.getLong("getTime"));
		m.setEndTime(o.getLong("endTime"));
		m.setExpired(o.optBoolean("expired", false));
		return m;
	}

}
