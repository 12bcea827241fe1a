package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.course.tag.CommodityTag;
import cn.welsadex.course.domain.entity.course.tag.Tag;
import cn.welsadex.course.domain.entity.course.tag.WebUrlTag;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The course parsers on server answers: a detail page, a feed and course lists. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CourseParsersTest {

    private static String read(String name) {
        InputStream in = CourseParsersTest.class.getResourceAsStream("/domain/" + name);
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    @Test
    public void detailPage() throws Exception {
        CourseDetail detail = CourseDetailParser.parseCourseDetail(new JSONObject(read("course_detail.json")));

        assertEquals("c100", detail.getId());
        assertTrue(detail.isLiked());
        assertFalse(detail.isFavorited());
        assertTrue(detail.isPurchased());
        assertTrue(detail.isDownloadAble());
        assertEquals(500, detail.getPrice());
        assertEquals(1, detail.getCover().getType());
        assertEquals("v100", detail.getCover().getVideoId());
        assertTrue(detail.getAuthor().isAttentEach());
        assertEquals("手工", detail.getCategories().get(0).getTitle());
        assertEquals("皮具", detail.getTopics().get(0).getTitle());
        assertEquals("进阶", detail.getRelativeCourses().get(0).getTitle());

        List<MediaItem> content = detail.getContent();
        assertEquals(4, content.size());
        assertEquals("准备材料", content.get(0).toTextItem().getText());
        assertEquals(2, content.get(0).toTextItem().getTextType());

        // The commodity tag brings its price tag after it; the web tag stands alone.
        ImageItem image = content.get(1).toImageItem();
        List<Tag> tags = image.getTags();
        assertEquals(3, tags.size());
        Commodity commodity = ((CommodityTag) tags.get(0)).getCommodity();
        assertEquals("皮料", commodity.getTitle());
        assertEquals(0xFF0000, commodity.getMarks().get(0).getColor());
        assertEquals("19.99", tags.get(1).getTitle());
        assertEquals(commodity, ((CommodityTag) tags.get(1)).getCommodity());
        assertEquals("http://www.service.example/t", ((WebUrlTag) tags.get(2)).getUrl());

        VideoItem video = content.get(2).toVideoItem();
        assertEquals("vd1", video.getUsedId());
        assertEquals("http://img.service.example/2.jpg", video.getCoverPath());
        assertFalse(video.isPreview());
        // An unknown content type keeps its place as null.
        assertNull(content.get(3));
    }

    @Test
    public void newerCourseFormatIsRefused() throws Exception {
        JSONObject json = new JSONObject(read("course_detail.json"));
        json.getJSONObject("data").put("androidCourseVersion", CourseDetail.COURSE_VERSION + 1);
        try {
            CourseDetailParser.parseCourseDetail(json);
            fail();
        } catch (CourseNotSupportedException expected) {
        }
    }

    @Test
    public void feedItems() throws Exception {
        List<CourseItem> items = CourseItemParser.parseCourseItems(new JSONArray(read("course_items.json")));

        CourseItem course = items.get(0);
        assertTrue(course.isTypeCourse());
        assertTrue(course.isLiked());
        assertTrue(course.isRepost());
        assertEquals("小李", course.getAuthor().getName());
        assertEquals(-1, course.getOriginalPrice());
        Course shared = course.getBaseCourse();
        assertEquals("c1", shared.getId());
        assertEquals("http://img.service.example/c1.jpg", shared.getCover().getImgUrl());

        CourseItem adv = items.get(1);
        assertTrue(adv.isTypeAdv());
        assertEquals("adv", adv.getTitle());

        assertFalse(items.get(2).isVisible());
        assertNull(items.get(2).getAuthor());
    }

    @Test
    public void courseLists() throws Exception {
        JSONArray data = new JSONArray(
                "[{\"_id\":\"c1\",\"title\":\"A\",\"visible\":false,\"cover\":{\"cvType\":0,\"imgUrl\":\"u\"},\"user\":{\"_id\":\"u1\"}}]");
        List<Course> courses = CourseResponseParser.parseCourses(new JSONObject().put("data", data));
        assertEquals("c1", courses.get(0).getId());
        assertFalse(courses.get(0).isVisible());
        assertEquals("u1", courses.get(0).getAuthor().getId());
        assertNull(CourseResponseParser.parseCourses(new JSONObject()));

        // The "courses" form leaves visible at its default.
        assertTrue(CourseListParser.parseCourses(new JSONObject().put("courses", data)).get(0).isVisible());

        data.getJSONObject(0).remove("user");
        // No catch clause or lambda over org.json types here: surefire scans this class outside the sandbox
        assertThrows(JSONException.class, new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                CourseListParser.parseCourses(data);
            }
        });
    }
}
