/*
 * Reads the optional "credit" number into a Credit, defaulting to 0 when the key is absent.
 */
package cn.welsadex.course.domain.dao;

import cn.welsadex.course.domain.entity.Credit;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditParser {

	public static Credit parse(JSONObject o) throws JSONException {
		Credit c = new Credit();
		c.setCredit(o.optInt("credit", 0));
		return c;
	}
}
