/*
 * Builds a CourseDetail from a course detail response: the like, favorite and purchase flags and
 * the related commodity and course lists are read from the top-level object, while all course
 * fields come from its nested "data" object. Nested parts such as cover, categories, author,
 * topics and content are handed to their own parsers. A course whose version is above the
 * supported one is rejected with CourseNotSupportedException before any other data field is read.
 */
package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.domain.dao.category.CategoryJsonParser;
import cn.welsadex.course.domain.dao.commodity.CommodityParser;
import cn.welsadex.course.domain.dao.cover.CoverParser;
import cn.welsadex.course.domain.dao.topic.TopicParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.CourseDetail;

import org.json.JSONObject;

public class CourseDetailParser {

	/**
	 * Keys read with get* (data, _id, title, cover, user) are required and throw JSONException
	 * when absent; every other field falls back to a default or is left unset.
	 */
	public static CourseDetail parseCourseDetail (JSONObject json) throws Exception {
		CourseDetail detail = new CourseDetail();

		//parse interact state
		detail.setIsLiked(json.optInt("liked", 0) != 0);
		detail.setIsFavorited(json.optInt("favorited", 0) != 0);
        detail.setIsPurchased(json.optInt("purchased", 0) != 0);

		//parse course detail
        JSONObject courseJSON = json.getJSONObject("data");

        // An absent androidCourseVersion gives 0.
        detail.setCourseVersion(courseJSON.optInt("androidCourseVersion", 0));
        //如果课程版本高于app版本
        if (detail.getCourseVersion() > detail.COURSE_VERSION) {
            // For example, a course one version above COURSE_VERSION stops here, so no partially
            // built detail is returned.
            throw new CourseNotSupportedException("course not support");
        }

        //parse course id
        detail.setId(courseJSON.getString("_id"));

        //parse course title
        detail.setTitle(courseJSON.getString("title"));

        //parse cover
        detail.setCover(CoverParser.parseCover(courseJSON.getJSONObject("cover")));

        //parse categories
        if (courseJSON.has("categories"))
            detail.setCategories(CategoryJsonParser.parseCategoryList(courseJSON.getJSONArray("categories")));

        //parse digest
        detail.setDigest(courseJSON.optString("digest", ""));

        //parse author info
        detail.setAuthor(UserJsonParser.parseUser(courseJSON.getJSONObject("user")));

        //parse topics
        if (courseJSON.has("topics"))
            detail.setTopics(TopicParser.parseTopicList(courseJSON.getJSONArray("topics")));

        //parse contents
        if (courseJSON.has("content"))
            detail.setContent(MediaItemParser.parseMediaItems(courseJSON.getJSONArray("content")));

        //parse related commodities
        if (json.has("relateCommodities")) {
            // Both related lists sit at the top level beside "data", not inside it; when a key is
            // missing the setter is not called.
            detail.setRelativeCommodities(CommodityParser.parseCommodityArray(json.getJSONArray("relateCommodities")));
        }

        //parse related courses
        if (json.has("relateCourses")) {
            // Related courses use the array overload of CourseListParser, which also reads each
            // visible flag.
            detail.setRelativeCourses(CourseListParser.parseCourses(json.getJSONArray("relateCourses")));
        }

        //parse like num
        detail.setLikeNum(courseJSON.optInt("likeNum", 0));

        //parse repost num
        detail.setRepostNum(courseJSON.optInt("repostNum", 0));

        //parse comment num
        detail.setCommentNum(courseJSON.optInt("commentNum", 0));

        //parse origin price
        detail.setOriginalPrice(courseJSON.optInt("originPrice", 0));

        //parse price
        detail.setPrice(courseJSON.optInt("price", 0));

        //parse ad
        detail.setShowAdv(courseJSON.optBoolean("showAdv", false));

        //parse downloadAble
        detail.setDownloadAble(courseJSON.optBoolean("downloadable", false));

		return detail;
	}
	
}
