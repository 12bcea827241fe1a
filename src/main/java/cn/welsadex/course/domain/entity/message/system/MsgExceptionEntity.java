/*
 * Reads an error text and a digest from the JSON content of a system exception message when it is
 * constructed. The getters and setters then work on those two strings only.
 */
package cn.welsadex.course.domain.entity.message.system;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示“系统异常”消息。
 */

public class MsgExceptionEntity extends MsgBaseEntity{


	/**
	 * 错误消息
	 */
	private String exception;

	/**
	 * 文摘
	 */
	private String digest;

	public MsgExceptionEntity(MsgBaseEntity entity) {
		super(entity);
		initContent();
	}

	/**
	 * 错误消息
	 */
	public String getException() {
		return exception;
	}

	/**
	 * 文摘
	 */
	public String getDigest() {
		return digest;
	}

	@Override
	protected void initContent() {
		// Null or empty content skips parsing and leaves both fields null. Malformed JSON fails in
		// the JSONObject constructor, so both also stay null. Absent keys each become empty
		// strings.
		if(!TextUtils.isEmpty(getContent())){
			try {
				JSONObject contentJson = new JSONObject(getContent());
				exception = contentJson.optString("exception");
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

	/**
	 * 错误消息
	 * @param exception
	 */
	public void setException(String exception) {
		this.exception = exception;
	}
}
