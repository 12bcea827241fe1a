/*
 * Parses course summaries either from a JSON array or from an object holding that array under
 * "data". It produces the same fields as the array form of CourseListParser: id, cover, title,
 * visible flag and author.
 */
package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.cover.Cover;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseResponseParser {

	
    public static List<Course> parseCourses(JSONArray array) throws JSONException{
        List<Course> courses = new ArrayList<Course>();
        for(int i = 0; i < array.length(); i++){

            JSONObject courseJSON = array.getJSONObject(i);

            Course course = new Course();

            course.setId(courseJSON.getString("_id"));
            JSONObject coverJSON = courseJSON.getJSONObject("cover");
            Cover cover = new Cover();
            // Only cvType is required on the cover; the string fields default to the empty string.
            cover.setType(coverJSON.getInt("cvType"));
            cover.setImgUrl(coverJSON.optString("imgUrl"));
            cover.setVideoId(coverJSON.optString("videoId"));
            cover.setVideoImgUrl(coverJSON.optString("videoImgUrl"));
            course.setCover(cover);
            course.setTitle(courseJSON.getString("title"));

            // A missing visible defaults to true.
            course.setVisible(courseJSON.optBoolean("visible", true));

            course.setAuthor(UserJsonParser.parseUser(courseJSON.getJSONObject("user")));

            courses.add(course);
        }
        return courses;
    }
    
    
    /**
     * Returns null, not an empty list, when "data" is absent, so callers must check for it; an
     * empty "data" array gives an empty list.
     */
    public static List<Course> parseCourses(JSONObject jObj) throws JSONException{
        if(jObj.has("data")){
            JSONArray array = jObj.getJSONArray("data");

            return parseCourses(array);
        }

        return null;
    }
}
