/*
 * Builds a moment-comment message directly on the base message type, so it keeps its own sender
 * name, ID and provider fields instead of using the like parent. Its initContent first runs the
 * parent's initContent. It then parses the content as a JSON object into IDs, the comment's
 * digest, images and courses, the digest, images and courses of the item it comments on, and two
 * delete flags.
 */
package cn.welsadex.course.domain.entity.message.moment;

import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.MsgCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 动态评论的消息
 */
public class MsgMomentComment extends MsgBaseEntity {

    private String momentId;

    private String discussionId;

    private String commentId;

    private String digest;

    private String[] digestImages;

    private String beCommentDigest;

    private String[] beCommentImages;

    private List<MsgCourse> digestCourses;

    private List<MsgCourse> beCommentCourses;


    /**
     * These are this class's own copies of the sender fields, because it does not extend the like
     * parent.
     */
    private String sourceUserId;
    private String sourceUserName;
    private boolean isProvider;
    /**
     * Set when the delete array lists "comment". It is independent of isDiscussionDeleted, so both
     * can be true.
     */
    private boolean isDelete = false;
    private boolean isDiscussionDeleted = false;

    public MsgMomentComment(MsgBaseEntity baseEntity) {
        super(baseEntity);
        initContent();
    }

    public List<MsgCourse> getBeCommentCourses() {
        return beCommentCourses;
    }

    public String getBeCommentDigest() {
        return beCommentDigest;
    }

    public String[] getBeCommentImages() {
        return beCommentImages;
    }

    public String getCommentId() {
        return commentId;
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

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    @Override
    protected void initContent() {
        super.initContent();

        // Unlike the like messages, there is no empty check here. Empty content makes the
        // JSONObject constructor throw a JSONException, which the catch below absorbs, leaving the
        // parsed fields unset.
        try {
            JSONObject jsonObject = new JSONObject(this.getContent());
            this.momentId = jsonObject.optString("momentId");
            this.discussionId = jsonObject.optString("discussionId");
            this.commentId = jsonObject.optString("commentId");
            this.digest = jsonObject.optString("digest");
            if (jsonObject.has("digestImages")) {
                JSONArray jsonArray = jsonObject.getJSONArray("digestImages");
                this.digestImages = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    digestImages[i] = jsonArray.getString(i);
                }
            }
            // The be-comment fields describe the item being commented on and are parsed the same
            // way as the comment's own digest and images.
            this.beCommentDigest = jsonObject.optString("beCommentDigest");
            if (jsonObject.has("beCommentImages")) {
                JSONArray jsonArray = jsonObject.getJSONArray("beCommentImages");
                beCommentImages = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    beCommentImages[i] = jsonArray.getString(i);
                }
            }

            // A missing sourceUserId becomes "", and a missing isProvider becomes false.
            setSourceUserName(jsonObject.optString("sourceUserName"));
            this.isProvider = jsonObject.optBoolean("isProvider", false);
            setSourceUserId(jsonObject.optString("sourceUserId", ""));

            // One Gson instance serves both course lists, and each list stays null when its key is
            // absent.
            Gson gson = new Gson();
            if (jsonObject.has("digestCourses")) {
                this.digestCourses = gson.fromJson(jsonObject.getJSONArray("digestCourses").toString(), new TypeToken<List<MsgCourse>>() {
                }.getType());
            }

            if(jsonObject.has("beCommentCourses")) {
                this.beCommentCourses = gson.fromJson(jsonObject.getJSONArray("beCommentCourses").toString(), new TypeToken<List<MsgCourse>>(){}.getType());
            }
            // The delete flags are read last, so a JSONException in any earlier array step leaves
            // both unset for this parse. Example: {"delete":["discussion","comment"]} sets both
            // isDelete and isDiscussionDeleted, and other entries are ignored.
            if (jsonObject.has("delete")) {
                JSONArray deletes = jsonObject.getJSONArray("delete");
                for(int i = 0; i < deletes.length(); i++){
                    String str = deletes.getString(i);
                    if(str.equals("comment")){
                        this.isDelete = true;
                    }else if(str.equals("discussion")){
                        this.isDiscussionDeleted = true;
                    }
                }
            }

        } catch (JSONException e) {
            // Only a JSONException is caught and printed, so malformed JSON still yields a
            // constructed object.
            e.printStackTrace();
        }
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isDiscussionDeleted() {
        return isDiscussionDeleted;
    }

    /**
     * Reads this class's own provider field, set from "isProvider" with false as the default.
     */
    public boolean isProvider() {
        return isProvider;
    }

    public void setBeCommentCourses(List<MsgCourse> beCommentCourses) {
        this.beCommentCourses = beCommentCourses;
    }

    public void setBeCommentDigest(String beCommentDigest) {
        this.beCommentDigest = beCommentDigest;
    }

    public void setBeCommentImages(String[] beCommentImages) {
        this.beCommentImages = beCommentImages;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * Overrides the parsed comment-deleted flag. A later initContent call can set it back to true
     * but never to false.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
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

    public void setDiscussionDeleted(boolean isDiscussionDeleted) {
        this.isDiscussionDeleted = isDiscussionDeleted;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setProvider(boolean isProvider) {
        this.isProvider = isProvider;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }
}
