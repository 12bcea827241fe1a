package cn.welsadex.course.control.comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a comment was written from, as the statistics JSON a DBComment carries and CommentApi
 * sends with it (op_source, op_source_pos, op_source_user_id, op_source_category_id). -1 and null
 * mean "not given" and are left out.
 */
public class CommentSource {

    public static String create(String sourceUid, int sourceType, String opId, int opPos, int repliedId) {
        JSONObject json = new JSONObject();
        try {
            json.put("op_source", sourceType);
            if (opPos != -1) {
                json.put("op_source_pos", opPos);
            }
            if (sourceUid != null) {
                json.put("op_source_user_id", sourceUid);
            }
            if (opId != null) {
                json.put("op_source_category_id", opId);
            }
            if (repliedId != -1) {
                json.put("replied_id", repliedId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
