/*
 * Builds a favorite-course message by parsing the base message's content string as a JSON object.
 * Course ID, title, digest and a course-deleted flag are stored here. Sender name, sender ID,
 * provider flag and icon URL go into the like parent through its setters. The parent constructor
 * already dispatches to this class's initContent, and this constructor then calls it again, so
 * parsing runs twice and must give the same result each time.
 */
package cn.welsadex.course.domain.entity.message.like;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 收藏课程
 */
public class MsgFavoriteCourseEntity extends MsgLikeBaseEntity {
    // 课程id
    private String courseId;
    // 课程标题
    private String courseTitle;
    // 课程摘要
    private String digest;
    // 课程是否被删除
    private boolean isCourseDelete;
    public MsgFavoriteCourseEntity(MsgBaseEntity entity) {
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
        // TextUtils.isEmpty treats null as empty, so a message with no content skips parsing and
        // every field keeps its prior value.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(getContent());
                // optString yields an empty string for a missing key, so these three fields become
                // "" rather than null once the content parses.
                courseId = jsonObject.optString("courseId");
                courseTitle = jsonObject.optString("courseTitle");
                digest = jsonObject.optString("digest");
                setCourseIconUrl(jsonObject.optString("courseIconUrl"));
                setSourceUserName(jsonObject.optString("sourceUserName"));
                setIsProvider(jsonObject.optBoolean("isProvider", false));
                setSourceUserId(jsonObject.optString("sourceUserId", ""));
                // 被喜欢对象是否已被删除
                if (jsonObject.has("delete")) {
                    // getJSONArray throws if "delete" is not an array, and the catch then ends
                    // parsing, but the fields above are already assigned by then. Example:
                    // {"delete":["reply","course"]} sets isCourseDelete to true. No entry ever
                    // resets it to false.
                    JSONArray deletes = jsonObject.getJSONArray("delete");
                    for (int i = 0; i < deletes.length(); i++) {
                        if (deletes.getString(i).equals("course")) {
                            isCourseDelete = true;
                        }
                    }
                }

            } catch (JSONException e) {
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
