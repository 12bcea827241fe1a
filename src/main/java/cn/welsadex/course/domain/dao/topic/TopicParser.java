/*
 * Converts topic JSON into Topic objects, from a bare array, from an object wrapping a "topics"
 * array, or from an object wrapping one "topic". The list and single-topic entry points all end in
 * parseTopic, so the same required and optional fields apply everywhere.
 */
package cn.welsadex.course.domain.dao.topic;

import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicParser {

    /**
     * Keeps the array order; an element that is not a JSON object throws and no partial list is
     * returned.
     */
    public static List<Topic> parseTopicList(JSONArray topicArray) throws JSONException {
        List<Topic> topics = new ArrayList<Topic>();
        for (int i = 0; i < topicArray.length(); i++) {
            JSONObject topicObj = topicArray.getJSONObject(i);
            topics.add(parseTopic(topicObj));
        }
        return topics;
    }

    public static List<Topic> parseTopicListFromObject(JSONObject topicObj) throws JSONException {
        JSONArray topicArray = topicObj.getJSONArray("topics");
        return parseTopicList(topicArray);
    }

    public static Topic parseTopic(JSONObject topicObj) throws JSONException {
        Topic topic = new Topic();
        // Only "_id" and "title" are required; the string fields read with optString become ""
        // when missing.
        topic.setId(topicObj.getString("_id"));
        topic.setTitle(topicObj.getString("title"));
        topic.setDigest(topicObj.optString("digest"));
        topic.setIconUrl(topicObj.optString("iconUrl"));
        topic.setDetailUrl(topicObj.optString("detailUrl"));
        // A missing or non-numeric "decayHeat" becomes 0.
        final int decayHeat = topicObj.optInt("decayHeat", 0);
        topic.setDecayHeat(decayHeat);
        return topic;
    }

    public static Topic parseSingleTopic(JSONObject topicMetaObj) throws JSONException {
        return parseTopic(topicMetaObj.getJSONObject("topic"));
    }

}
