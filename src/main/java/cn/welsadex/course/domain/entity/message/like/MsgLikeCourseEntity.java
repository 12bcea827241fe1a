/*
 * Builds a liked-course message by parsing the base message's content as a JSON object into course
 * ID, title, digest and a deleted flag. Sender and icon data are stored in the parent through its
 * setters. Parsing runs from the parent constructor and again from this one, so it must give the
 * same result when repeated.
 */
package cn.welsadex.course.domain.entity.message.like;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 喜欢课程
 */
public class MsgLikeCourseEntity extends MsgLikeBaseEntity {
    // 课程id
    private String courseId;

    // 课程标题
    private String courseTitle;

    // 课程摘要
    private String digest;

    // 课程是否被删除
    private boolean isCourseDelete;

    public MsgLikeCourseEntity(MsgBaseEntity entity) {
        super(entity);
        initContent();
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

    @Override
    protected void initContent() {
        // TextUtils.isEmpty treats null as empty, so a message without content keeps null strings
        // and a false flag.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(getContent());
                courseId = jsonObject.optString("courseId");
                courseTitle = jsonObject.optString("courseTitle");
                digest = jsonObject.optString("digest");
                setCourseIconUrl(jsonObject.optString("courseIconUrl"));
                setSourceUserName(jsonObject.optString("sourceUserName"));
                setIsProvider(jsonObject.optBoolean("isProvider", false));
                // The explicit "" default keeps the sender ID non-null, matching the parent's
                // initial value.
                setSourceUserId(jsonObject.optString("sourceUserId", ""));
                // 被喜欢对象是否已被删除
                if (jsonObject.has("delete")) {
                    JSONArray deletes = jsonObject.getJSONArray("delete");
                    // Example: {"delete":["course"]} sets isCourseDelete. {"delete":[]}, or an
                    // array without "course", leaves the flag as it was.
                    for (int i = 0; i < deletes.length(); i++) {
                        if (deletes.getString(i).equals("course")) {
                            this.isCourseDelete = true;
                        }
                    }
                }

            } catch (JSONException e) {
                // Parse errors are only printed, and the object is still built with whatever was
                // read before the error.
                e.printStackTrace();
            }
        }
    }

    public boolean isCourseDelete() {
        return isCourseDelete;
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

    public void setIsCourseDelete(boolean isCourseDelete) {
        this.isCourseDelete = isCourseDelete;
    }
}
