/*
 * Stores course lists per moment in a private SharedPreferences file, keyed by momentId, as
 * Base64-encoded JSON. saveCourses writes an entry, getCourses decodes and parses it back into
 * Course objects, and clear wipes the entries of every moment at once. The lazily created single
 * instance holds no data of its own; all reads and writes go through the application context.
 */
package cn.welsadex.course.control.moment.course;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.domain.dao.parse.CourseListParser;
import cn.welsadex.course.domain.entity.course.Course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 按 momentId 缓存课程列表
 */
public class MomentCourseCache {

    private static MomentCourseCache instance;

    public static MomentCourseCache getInstance() {
        if (instance == null) {
            synchronized (MomentCourseCache.class) {
                if (instance == null) {
                    instance = new MomentCourseCache();
                }
            }
        }
        return instance;
    }

    /**
     * Throws NullPointerException when the app context is missing or momentId is empty. A missing
     * entry, or JSON that fails to parse, yields the empty list created here.
     */
    public List<Course> getCourses(String momentId) {
        Context context = MainApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(momentId)) {
            throw new NullPointerException("context or momentId is null");
        }
        List<Course> courses = new ArrayList<Course>();
        SharedPreferences sp = context.getSharedPreferences("MomentCourseCacheManager", Context.MODE_PRIVATE);
        String result = sp.getString(momentId, null);
        if (!TextUtils.isEmpty(result)) {
            result = new String(Base64.decode(result.getBytes(), Base64.DEFAULT));
            try {
                courses = CourseListParser.parseCourses(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return courses;
    }

    /**
     * Removes all cached moments, not just one. A null context falls back to the app context, and
     * if that is null too, nothing happens.
     */
    public void clear(Context context) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("MomentCourseCacheManager", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
    }

    public void saveCourses(String momentId, JSONObject courses) {
        Context context = MainApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(momentId) || TextUtils.isEmpty(courses.toString())) {
            throw new NullPointerException("context or momentId or response is null");
        }
        SharedPreferences sp = context.getSharedPreferences("MomentCourseCacheManager", Context.MODE_PRIVATE);
        // The JSON text is Base64-encoded before storing; getCourses decodes it the same way
        // before parsing.
        sp.edit().putString(momentId, Base64.encodeToString(courses.toString().getBytes(), Base64.DEFAULT)).apply();
    }
}
