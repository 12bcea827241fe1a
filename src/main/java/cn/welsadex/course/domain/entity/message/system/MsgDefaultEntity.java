/*
 * Pulls only the digest out of the JSON content of a default system message when the message is
 * constructed.
 */
package cn.welsadex.course.domain.entity.message.system;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示默认类型的系统消息。
 */

public class MsgDefaultEntity extends MsgBaseEntity{

	/**
	 * 文摘
	 */
	private String digest;

	public MsgDefaultEntity(MsgBaseEntity entity) {
		super(entity);
		initContent();
	}

	/**
	 * 文摘
	 */
	public String getDigest() {
		return digest;
	}

	@Override
	protected void initContent() {
		// Null or empty content leaves digest null, and so does malformed JSON, since the
		// JSONObject constructor throws before the assignment. A parsed document without the key
		// gives an empty string.
		if(!TextUtils.isEmpty(getContent())){
			try {
				JSONObject contentJson = new JSONObject(getContent());
				digest = contentJson.optString("digest");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文摘
	 * @param digest
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}
}
