/*
 * Builds a typed view of a message whose JSON content describes a reply to a comment on a moment.
 * The constructor copies the base message and then runs initContent, which parses getContent()
 * once and fills the fields. After that, the getters and setters only read or overwrite those
 * fields. Keys missing from the JSON leave the string fields as empty strings, the image arrays
 * and course lists as null, and the three deletion flags false.
 */
package cn.welsadex.course.domain.entity.message.moment;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示“动态点评被回复”消息。
 */
public class MsgMomentCommentReply extends MsgBaseEntity {

	/**
	 * 被回复的点评照片
	 */
	private String[] beReplyImages;
	/**
	 * 被回复的点评文字内容
	 */
	private String beReplyContent;
	/**
	 * 被回复的点评课程名信息
	 */
	private List<MsgCourse> beReplyCourses;

	/**
	 * 点评id
	 */
	private String commentId;

	/**
	 * 文摘
	 */
	private String digest;

	/**
	 * 动态中的课程
	 */
	private List<MsgCourse> digestCourses;

	/**
	 * 动态中的照片
	 */
	private String[] digestImages;

	/**
	 * 讨论是否被删
	 */
	private boolean isDiscussionDeleted = false;

	/**
	 * 回复中的点评被删除
	 */
	private boolean isCommentDeleted = false;

	/**
	 * 是否回复删除
	 */
	private boolean isReplyDeleted = false;

	/**
	 * 讨论id
	 */
	private String discussionId;
	/**
	 * 是否点评主人标记
	 */
	private boolean isProvider;

	/**
	 * 动态id
	 */
	private String momentId;

	/**
	 * 回复id
	 */
	private String replyId;

	/**
	 * 回复源用户用户名
	 */
	private String sourceUserName;
	/**
	 * 回复源用户id
	 */
	private String sourceUserId;

	/**
	 * Field initializers have already run when initContent is called here, so the deletion flags
	 * start false and only the parse can switch them on.
	 */
	public MsgMomentCommentReply(MsgBaseEntity entity) {
		super(entity);
		initContent();
	}

	/**
	 * 被回复的点评文字内容
	 */
	public String getBeReplyContent() {
		return beReplyContent;
	}

	/**
	 * 被回复的点评课程名信息
	 */
	public List<MsgCourse> getBeReplyCourse() {
		// Alias of getBeReplyCourses; both return the same list reference.
		return beReplyCourses;
	}


	/**
	 * 被回复的点评课程名信息
	 */
	public List<MsgCourse> getBeReplyCourses() {
		return beReplyCourses;
	}

	/**
	 * 被回复的点评照片
	 */
	public String[] getBeReplyImages() {
		return beReplyImages;
	}

	/**
	 * 点评id
	 */
	public String getCommentId() {
		return commentId;
	}

	/**
	 * 文摘
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * 动态中的课程
	 */
	public List<MsgCourse> getDigestCourses() {
		return digestCourses;
	}

	/**
	 * 动态中的照片
	 */
	public String[] getDigestImages() {
		return digestImages;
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
	 * 回复id
	 */
	public String getReplyId() {
		return replyId;
	}

	/**
	 * 回复源用户id
	 */
	public String getSourceUserId() {
		return sourceUserId;
	}

	/**
	 * 回复源用户用户名
	 */
	public String getSourceUserName() {
		return sourceUserName;
	}

	@Override
	protected void initContent() {
		// The base class's own parsing runs first, before this class reads the content string.
		super.initContent();
		try {
			// No emptiness check comes before this line, unlike the vote and system messages. An
			// empty content string fails here with a JSONException, the catch below swallows it,
			// and every field keeps its default.
			JSONObject contentJson = new JSONObject(getContent());
			// optString returns an empty string, not null, when a key is absent, so the ids
			// assigned from here on are non-null once parsing reaches them.
			momentId = contentJson.optString("momentId");
			discussionId = contentJson.optString("discussionId");
			commentId = contentJson.optString("commentId");
			replyId = contentJson.optString("replyId");
			setSourceUserName(contentJson.optString("sourceUserName"));
			// An absent isProvider falls back to false.
			isProvider = contentJson.optBoolean("isProvider", false);
			setSourceUserId(contentJson.optString("sourceUserId", ""));

			//content->comment
			digest = contentJson.optString("digest");
			// The array is sized to the JSON array and filled element by element, so a JSON array
			// of two image strings gives a String[2]. If the key is absent, the field stays null.
			// If the value is present but is not an array, getJSONArray throws and the rest of the
			// parse is skipped.
			if (contentJson.has("digestImages")) {
				JSONArray images = contentJson.getJSONArray("digestImages");
				digestImages = new String[images.length()];
				for (int i = 0; i < images.length(); i++) {
					digestImages[i] = images.getString(i);
				}
			}
			// One Gson instance serves both course lists.
			Gson gson = new Gson();
			if (contentJson.has("digestCourses")) {
				// The JSON array is serialized back to text because Gson parses the string form
				// here, not org.json objects.
				String courses = contentJson.getJSONArray("digestCourses").toString();
				// The anonymous TypeToken subclass keeps the List<MsgCourse> element type, which
				// erasure would otherwise drop, so Gson builds MsgCourse objects instead of
				// generic maps.
				Type listType = new TypeToken<List<MsgCourse>>() {}.getType();
				digestCourses = (List<MsgCourse>) gson.fromJson(courses, listType);
			}
			//comment reply
			if (contentJson.has("beReplyImages")) {
				JSONArray images = contentJson.getJSONArray("beReplyImages");
				beReplyImages = new String[images.length()];
				for (int i = 0; i < images.length(); i++) {
					beReplyImages[i] = images.getString(i);
				}
			}
			beReplyContent = contentJson.optString("beReplyContent");

			if (contentJson.has("beReplyCourses")) {
				String courses = contentJson.getJSONArray("beReplyCourses").toString();
				Type listType = new TypeToken<List<MsgCourse>>() {}.getType();
				beReplyCourses = (List<MsgCourse>) gson.fromJson(courses, listType);
			}

			//content->deletes
			if (contentJson.has("delete")) {
				JSONArray deletes = contentJson.getJSONArray("delete");
				// Each entry names one deleted part: reply, discussion or comment. For example,
				// ["comment","reply"] sets isCommentDeleted and isReplyDeleted and leaves
				// isDiscussionDeleted false. Unknown entries are ignored, and repeats change
				// nothing because flags are only ever set to true here.
				for (int i = 0; i < deletes.length(); i++) {
					String deleteStr = deletes.getString(i);
					if (deleteStr.equals("reply")) {
						isReplyDeleted = true;
					} else if (deleteStr.equals("discussion")) {
						isDiscussionDeleted = true;
					} else if (deleteStr.equals("comment")) {
						isCommentDeleted = true;
					}
				}
			}

		} catch (JSONException e) {
			// The failure is only printed. Fields assigned before the failing key keep their
			// values and later ones keep their defaults, so a partial parse is possible.
			e.printStackTrace();
		}
	}

	/**
	 * 点评被删
	 */
	public boolean isCommentDeleted() {
		return isCommentDeleted;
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
		// Reads the same field as getIsProvider.
		return isProvider;
	}

	/**
	 * 回复被删
	 */
	public boolean isReplyDeleted() {
		return isReplyDeleted;
	}

	/**
	 * 被回复的点评文字内容
	 *
	 * @param beReplyContent
	 */
	public void setBeReplyContent(String beReplyContent) {
		this.beReplyContent = beReplyContent;
	}

	/**
	 * 被回复的点评课程名信息
	 *
	 * @param courses
	 */
	public void setBeReplyCourse(List<MsgCourse> courses) {
		// Alias of setBeReplyCourses; stores the list reference as given.
		this.beReplyCourses = courses;
	}

	/**
	 * 被回复的点评课程名信息
	 *
	 * @param courses
	 */
	public void setBeReplyCourses(List<MsgCourse> courses) {
		this.beReplyCourses = courses;
	}

	/**
	 * 被回复的点评照片
	 *
	 * @param beReplyImages
	 */
	public void setBeReplyImages(String[] beReplyImages) {
		this.beReplyImages = beReplyImages;
	}

	/**
	 * 点评被删
	 *
	 * @param isCommentDeleted
	 */
	public void setCommentDeleted(boolean isCommentDeleted) {
		this.isCommentDeleted = isCommentDeleted;
	}

	/**
	 * 点评id
	 *
	 * @param commentId
	 */
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	/**
	 * 文摘
	 *
	 * @param tips
	 */
	public void setDigest(String tips) {
		this.digest = tips;
	}

	/**
	 * 动态中的课程
	 *
	 * @param digestCourses
	 */
	public void setDigestCourses(List<MsgCourse> digestCourses) {
		this.digestCourses = digestCourses;
	}

	/**
	 * 动态中的照片
	 *
	 * @param images
	 */
	public void setDigestImages(String[] images) {
		this.digestImages = images;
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
		// Alias of setIsProvider; both write the same field.
		this.isProvider = isProvider;
	}

	/**
	 * 回复被删
	 *
	 * @param isReplyDeleted
	 */
	public void setReplyDeleted(boolean isReplyDeleted) {
		this.isReplyDeleted = isReplyDeleted;
	}

	/**
	 * 回复id
	 *
	 * @param replyId
	 */
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	/**
	 * 回复源用户id
	 *
	 * @param sourceUserId
	 */
	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	/**
	 * 回复源用户用户名
	 *
	 * @param sourceUserName
	 */
	public void setSourceUserName(String sourceUserName) {
		this.sourceUserName = sourceUserName;
	}
}
