/*
 * Builds a liked-reply message from the base message's JSON content. It reads course, discussion
 * and comment IDs, a digest, optional digest images and courses, and a reply-deleted flag. Sender
 * name, ID, provider flag and icon URL are passed to the parent through its setters. The parent
 * constructor already dispatches to this initContent and this constructor calls it a second time,
 * so each field is simply overwritten with the same parsed value.
 */
package cn.welsadex.course.domain.entity.message.like;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 喜欢回复的消息
 */
public class MsgLikeReplyEntity extends MsgLikeBaseEntity {
    // 课程id
    private String courseId;

    // 课程讨论摘要
    private String digest;

    // 课程讨论摘要图片
    private String[] digestImages;

    // 讨论id
    private String discussionId;

    // 评论id
    private String commentId;

    // 回复是否被删除
    private boolean isReplyDelete;

    // 被评论的课程的列表
    private List<MsgCourse> digestCourses;
    public MsgLikeReplyEntity(MsgBaseEntity entity) {
        super(entity);
        initContent();
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDigest() {
        return digest;
    }

    public List<MsgCourse> getDigestCourses() {
        return digestCourses;
    }

    public String[] getDigestImages() {
        return digestImages;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    @Override
    protected void initContent() {
        // Skips all parsing for null or empty content. Strings and lists then stay null and the
        // flag stays false, unless a setter changed them.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(getContent());
                courseId = jsonObject.optString("courseId");
                digest = jsonObject.optString("digest");
                if (jsonObject.has("digestImages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("digestImages");
                    // The array is sized from the JSON length and filled by index, so order is
                    // kept. A missing key leaves the previous array, which is null on a fresh
                    // object.
                    digestImages = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        digestImages[i] = jsonArray.getString(i);
                    }
                }
                discussionId = jsonObject.optString("discussionId");
                // Missing IDs become empty strings, so callers testing for absence should check
                // for "" rather than null.
                commentId = jsonObject.optString("commentId");
                setCourseIconUrl(jsonObject.optString("courseIconUrl"));
                setSourceUserName(jsonObject.optString("sourceUserName"));
                setIsProvider(jsonObject.optBoolean("isProvider", false));
                setSourceUserId(jsonObject.optString("sourceUserId", ""));
                // 被喜欢对象是否已被删除
                if (jsonObject.has("delete")) {
                    JSONArray deletes = jsonObject.getJSONArray("delete");
                    for (int i = 0; i < deletes.length(); i++) {
                        // Only an entry equal to "reply" marks the reply as deleted, and the
                        // comparison is exact and case-sensitive.
                        if (deletes.getString(i).equals("reply")) {
                            this.isReplyDelete = true;
                        }
                    }
                }
                if (jsonObject.has("digestCourses")) {
                    Gson gson = new Gson();
                    // Gson binds each array element to a MsgCourse. The anonymous TypeToken
                    // carries the generic list type past erasure.
                    String courses = jsonObject.getJSONArray("digestCourses").toString();
                    digestCourses = gson.fromJson(courses, new TypeToken<List<MsgCourse>>() {
                    }.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isReplyDelete() {
        return isReplyDelete;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestCourses(List<MsgCourse> digestCourses) {
        this.digestCourses = digestCourses;
    }

    public void setDigestImages(String[] digestImages) {
        this.digestImages = digestImages;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public void setIsReplyDelete(boolean isReplyDelete) {
        this.isReplyDelete = isReplyDelete;
    }

    /**
     * Has the same effect as setIsReplyDelete, and either can be used to override the parsed flag.
     */
    public void setReplyDelete(boolean isReplyDelete) {
        this.isReplyDelete = isReplyDelete;
    }
}
