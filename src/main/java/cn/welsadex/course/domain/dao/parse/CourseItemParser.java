/*
 * Turns a JSON array of feed entries into CourseItem objects, one per entry and in array order.
 * Each entry's type is read first because advertisement entries skip the id and title fields. The
 * remaining flags, counts, cover, categories, topics and author are optional: they are filled with
 * defaults or left unset, and the nested parts go through their own parsers.
 */
package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.domain.dao.category.CategoryJsonParser;
import cn.welsadex.course.domain.dao.cover.CoverParser;
import cn.welsadex.course.domain.dao.topic.TopicParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItemParser {

    /**
     * An empty array gives an empty list; a non-object element or a non-adv entry lacking _id or
     * title throws JSONException, and no partial list is returned.
     */
    public static List<CourseItem> parseCourseItems(JSONArray array) throws JSONException{
        List<CourseItem> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CourseItem item = new CourseItem();

            //parse type
            item.setType(json.optString("type", ""));

            //adv items carry no id or title; use the current time as id
            if ("adv".equals(item.getType())) {
                item.setId(String.valueOf(System.currentTimeMillis()));
                item.setTitle("adv");
            } else {
                item.setId(json.getString("_id"));
                item.setTitle(json.getString("title"));
            }

            //parse is repost
            item.setIsRepost(json.optBoolean("isRepost", false));

            //parse liked
            item.setIsLiked(json.optBoolean("liked", false));

            //parse visible
            item.setVisible(json.optBoolean("visible", true));

            //parse hasvideo
            item.setHasVideo(json.optBoolean("hasVideo", false));

            //parse time
            item.setTime(json.optLong("time", 0));

            //parse cover
            JSONObject coverJSON = json.optJSONObject("cover");
            // optJSONObject returns null when the key is absent or not an object, leaving the
            // cover unset.
            if (coverJSON != null) {
                Cover cover = CoverParser.parseCover(coverJSON);
                item.setCover(cover);
            }

            //parse categories
            if (json.has("categories")) {
                item.setCategories(CategoryJsonParser.parseCategoryList(json.getJSONArray("categories")));
            }

            //parse topics
            if (json.has("topics")) {
                item.setTopics(TopicParser.parseTopicList(json.getJSONArray("topics")));
            }

            //parse origin price
            item.setOriginalPrice(json.optInt("originPrice", -1));

            //parse price
            item.setPrice(json.optInt("price", 0));

            //parse user
            if (json.has("user")) {
                BaseUser author = UserJsonParser.parseUser(json.getJSONObject("user"));
                item.setAuthor(author);
            }

            //parse like num
            item.setLikeNum(json.optInt("likeNum", 0));

            //parse comment num
            item.setCommentNum(json.optInt("commentNum", 0));

            //parse repost num
            item.setRepostNum(json.optInt("repostNum", 0));

            result.add(item);
        }
        return result;
    }
}
