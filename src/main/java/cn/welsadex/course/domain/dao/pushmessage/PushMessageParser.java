/*
 * Turns one push-message JSON string into a message entity, choosing the entity class and the
 * fields read from "content" by the integer "mType". Any JSONException is caught and null is
 * returned, so callers get null for empty input, parse failures, a missing "content" object
 * (except on type 1) and types with no matching case alike.
 */
package cn.welsadex.course.domain.dao.pushmessage;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.pushmessage.PushMsgActivityEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgBaseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgCourseEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgSubjectEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgTopicEntity;
import cn.welsadex.course.domain.entity.pushmessage.PushMsgUpdateApkEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

    /**
     * Reads the header fields first, then lets the switch build the typed entity and copy the
     * type-specific fields from "content". For example,
     * {"mType":4,"_id":"x","content":{"courseId":"c","digest":"d"}} yields a PushMsgCourseEntity
     * with courseId "c" and digest "d".
     */
    public static PushMsgBaseEntity parsePushMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        PushMsgBaseEntity pushMsg = null;

        try {
            JSONObject pushMsgObj = new JSONObject(message);

            // "mType" and "_id" are required: getInt and getString throw when either is missing,
            // which lands in the catch and yields null.
            int messageType = pushMsgObj.getInt("mType");
            String messageId = pushMsgObj.getString("_id");
            // Title and pushId are optional and stay null, not empty, when absent.
            String messageTitle = pushMsgObj.optString("title", null);
            String messagePushId = pushMsgObj.optString("pushId", null);
            JSONObject contentObj = pushMsgObj.optJSONObject("content");
            // Type 1 is the only case that never touches contentObj; every other case dereferences
            // it, and the NullPointerException that would follow is not caught by the
            // JSONException handler below.
            if (contentObj == null && messageType != 1) {
                return null;
            }

            // Types with no case here, such as 3, 5 or 6, leave pushMsg null, so the method
            // returns null without an error.
            switch (messageType) {
                case 0:
                    // Type 0 needs only the digest from "content"; a missing digest throws and the
                    // whole message is dropped.
                    pushMsg = new PushMsgBaseEntity(messageType, messageId, messageTitle, messagePushId);
                    pushMsg.setDigest(contentObj.getString("digest"));
                    break;
                case 1:
                    // Type 1 carries only the header fields, so a message without "content" is
                    // accepted here.
                    pushMsg = new PushMsgBaseEntity(messageType, messageId, messageTitle, messagePushId);
                    break;
                case 2:
                    // All four content fields are required; "packageVersion" must be an integer
                    // because it is read with getInt into the version code.
                    pushMsg = new PushMsgUpdateApkEntity(messageType, messageId, messageTitle, messagePushId);
                    PushMsgUpdateApkEntity entity = (PushMsgUpdateApkEntity) pushMsg;
                    entity.setPackageName(contentObj.getString("packageName"));
                    entity.setVersionCode(contentObj.getInt("packageVersion"));
                    entity.setApkUrl(contentObj.getString("apkUrl"));
                    entity.setDigest(contentObj.getString("digest"));
                    break;
                case 4:
                    pushMsg = new PushMsgCourseEntity(messageType, messageId, messageTitle, messagePushId);
                    PushMsgCourseEntity courseEntity = (PushMsgCourseEntity) pushMsg;
                    courseEntity.setCourseId(contentObj.getString("courseId"));
                    courseEntity.setDigest(contentObj.getString("digest"));
                    break;
                // These types share one handling: a plain base entity whose only content field is
                // the digest.
                case 7:
                case 14:
                case 15:
                case 19:
                case 20:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    pushMsg = new PushMsgBaseEntity(messageType, messageId, messageTitle, messagePushId);
                    pushMsg.setDigest(contentObj.getString("digest"));
                    break;
                // Type 8 is built exactly like the grouped types above.
                case 8:
                    pushMsg = new PushMsgBaseEntity(messageType, messageId, messageTitle, messagePushId);
                    pushMsg.setDigest(contentObj.getString("digest"));
                    break;
                case 13:
                    // "activityUrl" and "digest" are both required for type 13.
                    pushMsg = new PushMsgActivityEntity(messageType, messageId, messageTitle, messagePushId);
                    PushMsgActivityEntity activityEntity = (PushMsgActivityEntity) pushMsg;
                    activityEntity.setActivityUrl(contentObj.getString("activityUrl"));
                    activityEntity.setDigest(contentObj.getString("digest"));
                    break;
                case 21:
                    pushMsg = new PushMsgTopicEntity(messageType, messageId, messageTitle, messagePushId);
                    PushMsgTopicEntity topicEntity = (PushMsgTopicEntity) pushMsg;
                    topicEntity.setTopicId(contentObj.getString("topicId"));
                    topicEntity.setDigest(contentObj.getString("digest"));
                    break;
                case 22:
                    pushMsg = new PushMsgSubjectEntity(messageType, messageId, messageTitle, messagePushId);
                    PushMsgSubjectEntity subjectEntity = (PushMsgSubjectEntity) pushMsg;
                    subjectEntity.setSubjectId(contentObj.getString("subjectId"));
                    subjectEntity.setDigest(contentObj.getString("digest"));
                    break;
            }
        } catch (JSONException e) {
            // The trace is printed but the exception is not rethrown, so callers cannot tell a
            // malformed message from an unknown type.
            e.printStackTrace();
            // a partially parsed message is not returned
            pushMsg = null;
        }
        return pushMsg;
    }

}
