package cn.welsadex.course.domain.dao.message;

import android.util.Log;

import cn.welsadex.course.control.push.PushTypes;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.domain.entity.message.comment.MsgCourseComment;
import cn.welsadex.course.domain.entity.message.comment.MsgCourseCommentReply;
import cn.welsadex.course.domain.entity.message.like.MsgFavoriteCourseEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeCommentEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeCourseEntity;
import cn.welsadex.course.domain.entity.message.like.MsgLikeReplyEntity;
import cn.welsadex.course.domain.entity.message.moment.MsgLikeMomentDiscuss;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentComment;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentCommentReply;
import cn.welsadex.course.domain.entity.message.moment.MsgMomentVote;
import cn.welsadex.course.domain.entity.message.system.MsgActivityEntity;
import cn.welsadex.course.domain.entity.message.system.MsgDefaultEntity;
import cn.welsadex.course.domain.entity.message.system.MsgExceptionEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method keeps a message only when its type passes the PushTypes check and is also listed in
 * the switch. Any other type is dropped without error, and input order is kept.
 */
public class MessageParser {

    /**
     * A missing msgs array or a non-object entry throws JSONException to the caller rather than
     * yielding an empty list.
     */
    public static List<MsgBaseEntity> parseCommentMessages(JSONObject jObject) throws JSONException {
        List<MsgBaseEntity> resultList = new ArrayList<MsgBaseEntity>();
        JSONArray jArray = jObject.getJSONArray("msgs");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jData = jArray.getJSONObject(i);
            // The typed message wraps this base entity instead of reading jData again.
            MsgBaseEntity baseEntity = new MsgBaseEntity(jData);
            int type = baseEntity.getmType();
            if (PushTypes.isCommentType(type)) {
                switch (type) {
                    case 23:
                        resultList.add(new MsgCourseComment(baseEntity));
                        break;
                    case 7:
                        resultList.add(new MsgCourseCommentReply(baseEntity));
                        break;
                    case 26:
                        resultList.add(new MsgMomentComment(baseEntity));
                        break;
                    case 24:
                        resultList.add(new MsgMomentCommentReply(baseEntity));
                        break;
                    case 27:
                        resultList.add(new MsgMomentVote(baseEntity));
                        break;

                    default:
                        break;
                }
            }
        }
        return resultList;
    }

    /**
     * The same filtering applies here, gated by isLikeCollectionType. A type that passes the check
     * but has no case below is skipped.
     */
    public static List<MsgBaseEntity> parseSystemMessages(JSONObject jObject) throws JSONException {
        List<MsgBaseEntity> resultList = new ArrayList<MsgBaseEntity>();
        JSONArray jArray = jObject.getJSONArray("msgs");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jData = jArray.getJSONObject(i);
            MsgBaseEntity baseEntity = new MsgBaseEntity(jData);
            int type = baseEntity.getmType();
            if (PushTypes.isLikeCollectionType(type)) {
                switch (type) {
                    case 13:
                        resultList.add(new MsgActivityEntity(baseEntity));
                        break;
                    case 0:
                        resultList.add(new MsgDefaultEntity(baseEntity));
                        break;
                    case 8:
                        resultList.add(new MsgExceptionEntity(baseEntity));
                        break;
                }
            }
        }
        return resultList;
    }

    /**
     * Gated by isNotifyType, and only the five listed types produce entities.
     */
    public static List<MsgBaseEntity> parseLikeMessages(JSONObject jObject) throws JSONException {
        List<MsgBaseEntity> resultList = new ArrayList<MsgBaseEntity>();
        JSONArray jArray = jObject.getJSONArray("msgs");
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jData = jArray.getJSONObject(i);
            MsgBaseEntity baseEntity = new MsgBaseEntity(jData);
            int type = baseEntity.getmType();
            Log.d("water", "type sss " + type);
            if (PushTypes.isNotifyType(type)) {
                switch (type) {
                    case 20:
                        resultList.add(new MsgLikeCourseEntity(baseEntity));
                        break;
                    case 14:
                        resultList.add(new MsgLikeCommentEntity(baseEntity));
                        break;
                    case 15:
                        resultList.add(new MsgLikeReplyEntity(baseEntity));
                        break;
                    case 19:
                        resultList.add(new MsgFavoriteCourseEntity(baseEntity));
                        break;
                    case 25:
                        resultList.add(new MsgLikeMomentDiscuss(baseEntity));
                        break;
                }
            }
        }
        return resultList;
    }

}
