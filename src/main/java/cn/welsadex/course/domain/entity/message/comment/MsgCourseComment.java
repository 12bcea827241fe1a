/*
 * Turns a message whose content string holds a JSON object about a course comment into typed
 * fields. These cover the course, the posting user, a digest with images and attached courses, the
 * discussion id and two deletion flags. The constructor copies the base message and then calls
 * initContent, which parses the content once. Setters only change fields afterwards and never
 * rewrite the content string.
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

public class MsgCourseComment extends MsgBaseEntity {

    private String courseId;
    private String courseTitle;
    private String sourceUserName;
    private String sourceUserId;
    private boolean isProvider;//发布评论用户是否是课程提供者
    private String digest;
    private String courseIconUrl;
    private String[] digestImages;
    private String discussionId;
    private boolean isCourseDelete = false;//老师删除课程
    private boolean isCommentDelete = false;//老师删除了回复我的讨论
    private List<MsgCourse> digestCourses;

    /**
     * initContent must follow the copy, because it reads the content string through getContent.
     */
    public MsgCourseComment(MsgBaseEntity base) {
        super(base);
        initContent();
    }


    public String getCourseIconUrl() {
        return courseIconUrl;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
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

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    @Override
    protected void initContent() {
        // Null or empty content skips parsing, leaving strings and arrays null and all three flags
        // false. A JSONException stops parsing where it occurs. Values read before it stay set,
        // later ones keep their defaults, and the error is only printed.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject contentObject = new JSONObject(getContent());
                courseId = contentObject.optString("courseId");
                courseTitle = contentObject.optString("courseTitle");
                sourceUserName = contentObject.optString("sourceUserName");
                sourceUserId = contentObject.optString("sourceUserId");
                isProvider = contentObject.optBoolean("isProvider", false);
                digest = contentObject.optString("digest");
                courseIconUrl = contentObject.optString("courseIconUrl");
                // The has check comes first because getJSONArray throws for an absent key. When
                // present, the array is copied element by element with the same length and order.
                // When absent, digestImages stays null rather than becoming an empty array.
                if (contentObject.has("digestImages")) {
                    JSONArray digestImageArray = contentObject.getJSONArray("digestImages");
                    digestImages = new String[digestImageArray.length()];
                    for (int i = 0; i < digestImageArray.length(); i++) {
                        String image = digestImageArray.getString(i);
                        digestImages[i] = image;
                    }
                }
                discussionId = contentObject.optString("discussionId");

                //有删除标识
                if (contentObject.has("delete")) {
                    // Entries are matched exactly: "course" sets isCourseDelete and "reply" sets
                    // isCommentDelete. Other strings are ignored, and duplicates have no extra
                    // effect. For example ["reply","x"] sets only isCommentDelete. Flags are only
                    // ever set to true here.
                    JSONArray deleteArray = contentObject.getJSONArray("delete");
                    for (int i = 0; i < deleteArray.length(); i++) {
                        String string = deleteArray.getString(i);
                        if (string.equals("course")) {
                            this.isCourseDelete = true;
                        } else if (string.equals("reply")) {
                            this.isCommentDelete = true;
                        }
                    }
                }
                // The JSON array is turned back into text for Gson. The anonymous TypeToken
                // subclass keeps the generic List<MsgCourse> type at runtime. A missing key leaves
                // digestCourses null.
                if (contentObject.has("digestCourses")) {
                    Gson gson = new Gson();
                    JSONArray coursesArray = contentObject.getJSONArray("digestCourses");
                    List<MsgCourse> courseList = gson.fromJson(coursesArray.toString(), new TypeToken<List<MsgCourse>>() {
                    }.getType());
                    this.digestCourses = courseList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCommentDelete() {
        return isCommentDelete;
    }

    public boolean isCourseDelete() {
        return isCourseDelete;
    }

    public boolean isProvider() {
        return isProvider;
    }

    /**
     * setCommentDelete and setIsCommentDelete write the same field. Likewise setCourseDelete and
     * setIsCourseDelete, and setIsProvider and setProvider, are interchangeable pairs.
     */
    public void setCommentDelete(boolean commentDelete) {
        isCommentDelete = commentDelete;
    }

    public void setCourseDelete(boolean courseDelete) {
        isCourseDelete = courseDelete;
    }

    public void setCourseIconUrl(String courseIconUrl) {
        this.courseIconUrl = courseIconUrl;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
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

    public void setIsCommentDelete(boolean commentDelete) {
        isCommentDelete = commentDelete;
    }

    public void setIsCourseDelete(boolean courseDelete) {
        isCourseDelete = courseDelete;
    }


    public void setIsProvider(boolean provider) {
        isProvider = provider;
    }

    public void setProvider(boolean provider) {
        isProvider = provider;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }
}
