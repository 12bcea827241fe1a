/*
 * Builds a typed view of a vote message on a moment by parsing the base message's JSON content
 * once, in the constructor. initContent first runs the base class's parsing, then fills the ids,
 * the source user, the digest and the provider flag. Afterwards the getters and setters only read
 * or overwrite those fields. Of the deletion markers, only the discussion one is kept.
 */
package cn.welsadex.course.domain.entity.message.moment;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示动态投票消息。
 */
public class MsgMomentVote extends MsgBaseEntity {

	/**
	 * 讨论id
	 */
	private String discussionId;
	/**
	 * 是否点评主人标记
	 */
	private boolean isProvider;

	/**
	 * 文摘
	 */
	private String digest;

	/**
	 * 讨论是否被删
	 */
	private boolean isDiscussionDeleted = false;

	/**
	 * 动态id
	 */
	private String momentId;

	/**
	 * 源用户用户名
	 */
	private String sourceUserName;

	/**
	 * 源用户id
	 */
	private String sourceUserId;

	public MsgMomentVote(MsgBaseEntity message) {
		super(message);
		initContent();
	}

	/**
	 * 文摘
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * 讨论id
	 */
	public String getDiscussionId() {
		return discussionId;
	}

	/**
	 * 是否点评主人标记
	 */
	public boolean getIsProvider() {
		return isProvider;
	}

	/**
	 * 动态id
	 */
	public String getMomentId() {
		return momentId;
	}

	/**
	 * 源用户id
	 */
	public String getSourceUserId() {
		return sourceUserId;
	}

	/**
	 * 源用户用户名
	 */
	public String getSourceUserName() {
		return sourceUserName;
	}

	@Override
	protected void initContent() {
		super.initContent();
		// TextUtils.isEmpty covers both null and empty content. Such messages skip parsing, and
		// every string field stays null rather than becoming an empty string.
		if (!TextUtils.isEmpty(getContent())) {
			try {
				JSONObject contentJson = new JSONObject(getContent());
				// Absent keys give empty strings through optString.
				momentId = contentJson.optString("momentId");
				discussionId = contentJson.optString("discussionId");
				setSourceUserName(contentJson.optString("sourceUserName"));
				setSourceUserId(contentJson.optString("sourceUserId", ""));
				//content->vote
				digest = contentJson.optString("digest");
				// Goes through setIsProvider, which writes the same field as setProvider; an
				// absent key gives false.
				setIsProvider(contentJson.optBoolean("isProvider", false));
				//content->deletes
				if (contentJson.has("delete")) {
					// Only the "discussion" entry is recognised. For example,
					// ["reply","discussion"] sets isDiscussionDeleted and ignores the rest, and
					// the flag is never reset to false here.
					JSONArray deletes = contentJson.getJSONArray("delete");
					for (int i = 0; i < deletes.length(); i++) {
						String deleteStr = deletes.getString(i);
						if (deleteStr.equals("discussion")) {
							isDiscussionDeleted = true;
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed; fields read before the failing key keep their
				// values.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 讨论被删
	 */
	public boolean isDiscussionDeleted() {
		return isDiscussionDeleted;
	}

	/**
	 * 点评主人标记
	 */
	public boolean isProvider() {
		return isProvider;
	}

	/**
	 * 文摘
	 *
	 * @param digest
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * 讨论被删
	 *
	 * @param isDiscussionDeleted
	 */
	public void setDiscussionDeleted(boolean isDiscussionDeleted) {
		this.isDiscussionDeleted = isDiscussionDeleted;
	}

	/**
	 * 讨论id
	 *
	 * @param discussionId
	 */
	public void setDiscussionId(String discussionId) {
		this.discussionId = discussionId;
	}

	/**
	 * 点评主人标记
	 *
	 * @param isProvider
	 */
	public void setIsProvider(boolean isProvider) {
		this.isProvider = isProvider;
	}

	/**
	 * 动态id
	 *
	 * @param momentId
	 */
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	/**
	 * 点评主人标记
	 *
	 * @param isProvider
	 */
	public void setProvider(boolean isProvider) {
		// Alias of setIsProvider.
		this.isProvider = isProvider;
	}

	/**
	 * 源用户id
	 *
	 * @param sourceUserId
	 */
	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	/**
	 * 源用户用户名
	 *
	 * @param sourceUserName
	 */
	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}
}
