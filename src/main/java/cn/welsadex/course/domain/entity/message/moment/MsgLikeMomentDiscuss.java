/*
 * Builds a message for a liked moment discussion by parsing the base message's JSON content. It
 * reads moment and discussion IDs, a digest, optional images and courses, and a discussion-deleted
 * flag. It reuses the like parent for sender name, ID and provider flag but reads no icon URL, so
 * this parse leaves that parent field as it is. As with the other like messages, initContent runs
 * from the parent constructor and again from this one.
 */
package cn.welsadex.course.domain.entity.message.moment;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;
import cn.welsadex.course.domain.entity.message.like.MsgLikeBaseEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 喜欢动态讨论的消息
 */
public class MsgLikeMomentDiscuss extends MsgLikeBaseEntity {

    private String momentId;

    private String discussionId;

    private String digest;

    private String[] digestImages;

    private boolean isDiscussionDelete;

    private List<MsgCourse> digestCourses;

    public MsgLikeMomentDiscuss(MsgBaseEntity entity) {
        super(entity);
        initContent();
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

    public String getMomentId() {
        return momentId;
    }

    @Override
    protected void initContent() {
        // Null or empty content leaves every field of this class at its default.
        if (!TextUtils.isEmpty(getContent())) {
            try {
                JSONObject jsonObject = new JSONObject(getContent());
                momentId = jsonObject.optString("momentId");
                digest = jsonObject.optString("digest");
                discussionId = jsonObject.optString("discussionId");
                // A present but empty digestImages array produces a zero-length array, while a
                // missing key leaves the field null, so callers must tell these apart.
                if (jsonObject.has("digestImages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("digestImages");
                    digestImages = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        digestImages[i] = jsonArray.getString(i);
                    }
                }
                setSourceUserName(jsonObject.optString("sourceUserName"));
                setIsProvider(jsonObject.optBoolean("isProvider", false));
                setSourceUserId(jsonObject.optString("sourceUserId", ""));
                // Example: {"delete":["discussion","course"]} sets isDiscussionDelete to true.
                // "course" has no effect here, and parsing never sets the flag back to false.
                if (jsonObject.has("delete")) {
                    JSONArray deletes = jsonObject.getJSONArray("delete");
                    for (int i = 0; i < deletes.length(); i++) {
                        if (deletes.getString(i).equals("discussion")) {
                            this.isDiscussionDelete = true;
                        }
                    }
                }

                if (jsonObject.has("digestCourses")) {
                    Gson gson = new Gson();
                    // Turning the array back into JSON text lets Gson map each entry into a
                    // MsgCourse, typed through the anonymous TypeToken.
                    String courses = jsonObject.getJSONArray("digestCourses").toString();
                    digestCourses = gson.fromJson(courses, new TypeToken<List<MsgCourse>>() {
                    }.getType());
                }
            } catch (JSONException e) {
                // A JSONException skips the rest of the block, so a malformed delete value also
                // leaves digestCourses unread.
                e.printStackTrace();
            }
        }
    }

    public boolean isDiscussionDelete() {
        return isDiscussionDelete;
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

    public void setDiscussionDelete(boolean isDiscussionDelete) {
        this.isDiscussionDelete = isDiscussionDelete;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }
}
