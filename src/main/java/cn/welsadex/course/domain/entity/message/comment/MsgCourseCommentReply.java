/*
 * Turns a message describing a reply to a course comment into typed fields. These cover the
 * reply's digest, images and attached courses, the replying user, the replied-to content with its
 * images and courses, the replied comment id and two deletion flags. The constructor copies the
 * base message and then calls initContent, which parses the JSON content once. The steps match the
 * comment message, but the deletion markers read here are "comment" and "reply".
 */
package cn.welsadex.course.domain.entity.message.comment;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCourseCommentReply extends MsgBaseEntity {

    private String courseId;
    private String digest;
    private List<MsgCourse> digestCourses;
    private String[] digestImages;
    private String discussionId;
    private String userName;
    /**
     * Starts as an empty string rather than null, and initContent falls back to "" for a missing
     * key. So getUserId returns "" whenever no user id was parsed, including for empty content or
     * a parse error before that key.
     */
    private String userId = "";

    private boolean isProvider; //回复评论的人是否是课程提供者

    private String beReplyContent;
    private String[] beReplyImages;
    private List<MsgCourse> beReplyCourses;
    private String replyCommentId;

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(String replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    private boolean isCommentDelete = false;//评论已被删除
    private boolean isReplyDelete = false;//老师删除了回复我的讨论

    /**
     * initContent runs after super(base) so getContent already returns the copied content string.
     */
    public MsgCourseCommentReply(MsgBaseEntity base) {
        super(base);
        initContent();
    }

    public String getBeReplyContent() {
        return beReplyContent;
    }

    public List<MsgCourse> getBeReplyCourses() {
        return beReplyCourses;
    }

    public String[] getBeReplyImages() {
        return beReplyImages;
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

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    protected void initContent() {
        // Null or empty content leaves every other parsed field null and the flags false. A
        // JSONException stops parsing where it occurs. Fields read before it stay set, later ones
        // keep their defaults, and the exception is only printed.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject contentObject = new JSONObject(getContent());
                courseId = contentObject.optString("courseId");
                digest = contentObject.optString("digest");
                // getJSONArray throws for a missing key, hence the has check. A present array is
                // copied in order into a new String array of the same length, and an absent one
                // leaves the field null. beReplyImages below follows the same rule.
                if (contentObject.has("digestImages")) {
                    JSONArray digestImageArray = contentObject.getJSONArray("digestImages");
                    digestImages = new String[digestImageArray.length()];
                    for (int i = 0; i < digestImageArray.length(); i++) {
                        String image = digestImageArray.getString(i);
                        digestImages[i] = image;
                    }
                }
                discussionId = contentObject.optString("discussionId");
                userName = contentObject.optString("userName");
                isProvider = contentObject.optBoolean("isProvider", false);
                userId = contentObject.optString("userId", "");
                beReplyContent = contentObject.optString("beReplyContent");

                if (contentObject.has("beReplyImages")) {
                    JSONArray beReplyImageArray = contentObject.getJSONArray("beReplyImages");
                    beReplyImages = new String[beReplyImageArray.length()];
                    for (int i = 0; i < beReplyImageArray.length(); i++) {
                        String image = beReplyImageArray.getString(i);
                        beReplyImages[i] = image;
                    }
                }

                replyCommentId = contentObject.optString("replyCommentId");

                //有删除标识
                if (contentObject.has("delete")) {
                    // Only exact matches count: "comment" sets isCommentDelete and "reply" sets
                    // isReplyDelete, and other entries are ignored. For example
                    // ["comment","reply"] sets both flags, while ["course"] sets neither. Flags
                    // are only ever set to true here.
                    JSONArray deleteArray = contentObject.getJSONArray("delete");
                    for (int i = 0; i < deleteArray.length(); i++) {
                        String string = deleteArray.getString(i);
                        if (string.equals("comment")) {
                            this.isCommentDelete = true;
                        } else if (string.equals("reply")) {
                            this.isReplyDelete = true;
                        }
                    }
                }
                // Both course lists are read the same way. The JSON array is turned back into
                // text, and Gson maps it to List<MsgCourse> with an anonymous TypeToken keeping
                // the generic type at runtime. A missing key leaves the list null.
                if (contentObject.has("digestCourses")) {
                    Gson gson = new Gson();
                    JSONArray coursesArray = contentObject.getJSONArray("digestCourses");
                    List<MsgCourse> courseList = gson.fromJson(coursesArray.toString(), new TypeToken<List<MsgCourse>>() {
                    }.getType());
                    this.digestCourses = courseList;
                }
                if (contentObject.has("beReplyCourses")) {
                    Gson gson = new Gson();
                    JSONArray coursesArray = contentObject.getJSONArray("beReplyCourses");
                    List<MsgCourse> courseList = gson.fromJson(coursesArray.toString(), new TypeToken<List<MsgCourse>>() {
                    }.getType());
                    this.beReplyCourses = courseList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCommentDelete() {
        return isCommentDelete;
    }

    public boolean isProvider() {
        return isProvider;
    }

    public boolean isReplyDelete() {
        return isReplyDelete;
    }

    public void setBeReplyContent(String beReplyContent) {
        this.beReplyContent = beReplyContent;
    }

    public void setBeReplyCourses(List<MsgCourse> beReplyCourses) {
        this.beReplyCourses = beReplyCourses;
    }

    public void setBeReplyImages(String[] beReplyImages) {
        this.beReplyImages = beReplyImages;
    }

    public void setCommentDelete(boolean commentDelete) {
        isCommentDelete = commentDelete;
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

    /**
     * Writes the same field as setCommentDelete. setIsProvider and setProvider, and
     * setIsReplyDelete and setReplyDelete, are likewise interchangeable pairs.
     */
    public void setIsCommentDelete(boolean commentDelete) {
        isCommentDelete = commentDelete;
    }

    public void setIsProvider(boolean provider) {
        isProvider = provider;
    }

    public void setIsReplyDelete(boolean replyDelete) {
        isReplyDelete = replyDelete;
    }


    public void setProvider(boolean provider) {
        isProvider = provider;
    }

    public void setReplyDelete(boolean replyDelete) {
        isReplyDelete = replyDelete;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
