/*
 * Builds a message for a liked comment by parsing the base message's JSON content into course,
 * discussion and digest fields, plus an optional image list and course list. Sender fields go to
 * the parent through its setters. Like its siblings, initContent runs once from the parent
 * constructor and again from this constructor, and each run overwrites the same fields from the
 * same content.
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
 * Description : 喜欢评论的消息
 */
public class MsgLikeCommentEntity extends MsgLikeBaseEntity {
    // 课程id
    private String courseId;

    // 课程讨论摘要
    private String digest;

    // 课程讨论摘要图片
    private String[] digestImages;

    // 讨论id
    private String discussionId;

    // 评论是否被删除
    private boolean isCommentDelete;

    // 被评论的课程的列表
    private List<MsgCourse> digestCourses;

    public MsgLikeCommentEntity(MsgBaseEntity baseEntity) {
        super(baseEntity);
        initContent();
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
        // Null or empty content skips parsing entirely, so digestImages and digestCourses stay
        // unset.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(getContent());
                courseId = jsonObject.optString("courseId");
                digest = jsonObject.optString("digest");
                // digestImages is allocated only when the key exists, so callers must handle null,
                // and an empty JSON array gives a zero-length array. Example: ["a.png","b.png"]
                // gives a two-element array in the same order.
                if (jsonObject.has("digestImages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("digestImages");
                    digestImages = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        digestImages[i] = jsonArray.getString(i);
                    }
                }
                discussionId = jsonObject.optString("discussionId");
                setCourseIconUrl(jsonObject.optString("courseIconUrl"));
                setSourceUserName(jsonObject.optString("sourceUserName"));
                setIsProvider(jsonObject.optBoolean("isProvider", false));
                setSourceUserId(jsonObject.optString("sourceUserId", ""));
                // 被喜欢对象是否已被删除
                if (jsonObject.has("delete")) {
                    JSONArray deletes = jsonObject.getJSONArray("delete");
                    for (int i = 0; i < deletes.length(); i++) {
                        // Only the literal entry "comment" sets the flag. Other entries such as
                        // "course" are ignored here, and parsing never clears the flag.
                        if (deletes.getString(i).equals("comment")) {
                            this.isCommentDelete = true;
                        }
                    }
                }
                if (jsonObject.has("digestCourses")) {
                    Gson gson = new Gson();
                    // The JSON array is turned back into text so Gson can bind it. The anonymous
                    // TypeToken subclass keeps the List<MsgCourse> element type, which erasure
                    // would otherwise drop.
                    String courses = jsonObject.getJSONArray("digestCourses").toString();
                    digestCourses = gson.fromJson(courses, new TypeToken<List<MsgCourse>>() {
                    }.getType());
                }
            } catch (JSONException e) {
                // A JSONException from any getJSONArray or getString step stops parsing. Fields
                // assigned before that point keep their new values, and later ones keep their old
                // ones.
                e.printStackTrace();
            }
        }
    }

    public boolean isCommentDelete() {
        return isCommentDelete;
    }

    public void setCommentDelete(boolean isCommentDelete) {
        this.isCommentDelete = isCommentDelete;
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

    public void setIsCommentDelete(boolean isCommentDelete) {
        this.isCommentDelete = isCommentDelete;
    }
}
