/*
 * Extracts a digest, an activity link and an activity icon link from the JSON content of a system
 * activity message, once, in the constructor. The accessors afterwards only read or replace those
 * three strings.
 */
package cn.welsadex.course.domain.entity.message.system;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示“系统活动”消息。
 */
public class MsgActivityEntity extends MsgBaseEntity {

	/**
	 * 活动图标地址
	 */
	private String activityIconUrl;

	/**
	 * 活动链接地址
	 */
	private String activityUrl;

	/**
	 * 文摘
	 */
	private String digest;

	public MsgActivityEntity(MsgBaseEntity entity) {
		super(entity);
		initContent();
	}

	/**
	 * 活动图标地址
	 *
	 * @return activityIconUrl
	 */
	public String getActivityIconUrl() {
		return activityIconUrl;
	}

	/**
	 * 活动链接地址
	 *
	 * @return activityUrl
	 */
	public String getActivityUrl() {
		return activityUrl;
	}

	/**
	 * 文摘
	 */
	public String getDigest() {
		return digest;
	}

	@Override
	protected void initContent() {
		// Unlike the moment messages, this override does not call super.initContent(). Null or
		// empty content skips parsing and leaves all three fields null. Once the document parses,
		// an absent key gives an empty string for its field. Malformed JSON fails in the
		// JSONObject constructor and leaves all three fields null.
		if (!TextUtils.isEmpty(getContent())) {
			try {
				JSONObject contentJson = new JSONObject(getContent());
				digest = contentJson.optString("digest");
				activityUrl = contentJson.optString("activityUrl");
				activityIconUrl = contentJson.optString("activityIconUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 活动图标地址
	 *
	 * @param activityIconUrl
	 */
	public void setActivityIconUrl(String activityIconUrl) {
		this.activityIconUrl = activityIconUrl;
	}

	/**
	 * 活动链接地址
	 *
	 * @param activityUrl
	 */
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	/**
	 * 文摘
	 *
	 * @param digest
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}


}
