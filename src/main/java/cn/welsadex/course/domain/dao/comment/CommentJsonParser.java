/*
 * Converts a JSON array of comments into CommentEntity objects in array order. Nested users go to
 * UserJsonParser, attached images to ImageParser and attached courses to CourseListParser.
 */
package cn.welsadex.course.domain.dao.comment;

import cn.welsadex.course.domain.dao.ImageParser;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.comment.CommentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentJsonParser {

    public static List<CommentEntity> parseCommentList(JSONArray array) throws JSONException {
        List<CommentEntity> comments = new ArrayList<>();
        for (int i=0; i<array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CommentEntity comment = new CommentEntity();
            // A missing "_id", "postTime" or "courseId" throws JSONException and aborts the whole
            // list, not just this comment.
            comment.setId(object.getString("_id"));
            comment.setPostTime(object.getLong("postTime"));
            comment.setContent(object.optString("content"));
            // optJSONObject gives null for a missing or non-object "user", which leaves the
            // comment without a user instead of failing.
            JSONObject userObject = object.optJSONObject("user");
            if (userObject != null) {
                comment.setUser(UserJsonParser.parseUser(userObject));
            }
            comment.setCourseId(object.getString("courseId"));
            comment.setLikeNum(object.optInt("likeNum", 0));
            comment.setReplyNum(object.optInt("replyNum", 0));

            if (object.has("replyUser")) {
                JSONObject replyUserObject = object.optJSONObject("replyUser");
                if (replyUserObject != null) {
                    comment.setReplyUser(UserJsonParser.parseUser(replyUserObject));
                }
            }

            // Defaults to false when absent.
            comment.setApplauded(object.optBoolean("applauded"));

            // Images and courses are set only when their keys exist. If a key is present but is
            // not an array, getJSONArray throws.
            if (object.has("images")) {
                comment.setImages(ImageParser.parseList(object.getJSONArray("images")));
            }

            if (object.has("courses")) {
                comment.setCourses(CourseListParser.parseCourses(object.getJSONArray("courses")));
            }

            comments.add(comment);
        }
        return comments;
    }

}
