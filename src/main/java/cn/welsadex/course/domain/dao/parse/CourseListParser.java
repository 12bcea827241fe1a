/*
 * Builds lists of summary Course objects in two ways: from a bare JSON array, or from an object
 * holding the array under "courses". Both overloads build each Cover inline from the nested cover
 * object and get the author through UserJsonParser. Only the array overload reads the visible
 * flag.
 */
package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListParser {

    /**
     * Each element needs _id, title, cover, cover.cvType and user, otherwise JSONException is
     * thrown; an empty array gives an empty list.
     */
    public static List<Course> parseCourses(JSONArray array) throws JSONException{
        List<Course> courses = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject courseJSON = array.getJSONObject(i);

            Course course = new Course();

            //parse course id
            course.setId(courseJSON.getString("_id"));

            //parse course book cover
            JSONObject coverJSON = courseJSON.getJSONObject("cover");
            Cover cover = new Cover();
            // cvType is required, whereas the three string fields use optString and become the
            // empty string when absent.
            cover.setType(coverJSON.getInt("cvType"));
            cover.setImgUrl(coverJSON.optString("imgUrl"));
            cover.setVideoId(coverJSON.optString("videoId"));
            cover.setVideoImgUrl(coverJSON.optString("videoImgUrl"));
            course.setCover(cover);

            //parse course title
            course.setTitle(courseJSON.getString("title"));

            BaseUser user = UserJsonParser.parseUser(courseJSON.getJSONObject("user"));

            // A missing visible defaults to true.
            course.setVisible(courseJSON.optBoolean("visible", true));

            course.setAuthor(user);

            courses.add(course);
        }

        return courses;
    }

    public static List<Course> parseCourses(JSONObject json) throws JSONException{
        List<Course> courses = new ArrayList<>();
        // The array must sit under "courses"; a missing key throws JSONException instead of
        // returning an empty list.
        JSONArray array = json.getJSONArray("courses");
        for (int i = 0; i < array.length(); i++) {
            JSONObject courseJSON = array.getJSONObject(i);

            Course course = new Course();

            //parse course id
            course.setId(courseJSON.getString("_id"));

            //parse course title
            course.setTitle(courseJSON.getString("title"));

            //parse course book cover
            JSONObject coverJSON = courseJSON.getJSONObject("cover");
            Cover cover = new Cover();
            cover.setType(coverJSON.getInt("cvType"));
            cover.setImgUrl(coverJSON.optString("imgUrl"));
            cover.setVideoId(coverJSON.optString("videoId"));
            cover.setVideoImgUrl(coverJSON.optString("videoImgUrl"));
            course.setCover(cover);

            //parse course author
            course.setAuthor(UserJsonParser.parseUser(courseJSON.getJSONObject("user")));

            courses.add(course);
        }
        return courses;
    }
}
