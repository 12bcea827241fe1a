package cn.welsadex.course.domain.entity.moment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsadex.course.domain.entity.course.Course;

import com.google.gson.Gson;

import org.junit.Test;

/** A moment discussion as MomentApi reads it with Gson: the attached course keeps its id, cover and author. */
public class MomentDiscussTest {

    @Test
    public void readsDiscussionWithCourse() {
        String json = "{\"_id\":\"d1\",\"content\":\"大家看看\",\"createTime\":1500000000000,\"commentNo\":2,\"ifVote\":true,"
                + "\"user\":{\"_id\":\"u1\",\"username\":\"老王\"},"
                + "\"images\":[{\"_id\":\"i1\",\"url\":\"http://img/1.jpg\",\"width\":640,\"height\":480}],"
                + "\"courses\":[{\"_id\":\"c1\",\"title\":\"皮具\",\"cover\":{\"cvType\":1,\"videoImgUrl\":\"http://img/v.jpg\"},"
                + "\"user\":{\"_id\":\"u2\",\"username\":\"小李\"}}],"
                + "\"lastComment\":{\"content\":\"好\",\"time\":1500000001000,\"username\":\"小张\"}}";

        MomentDiscuss discuss = new Gson().fromJson(json, MomentDiscuss.class);

        assertEquals("d1", discuss.get_id());
        assertEquals("老王", discuss.getUser().getName());
        assertTrue(discuss.isIfVote());
        assertEquals(640, discuss.getImages().get(0).getWidth());
        Course course = discuss.getCourses().get(0);
        assertEquals("c1", course.getId());
        assertEquals(1, course.getCover().getType());
        // The list and the share screens show the still of a video cover as the course picture.
        assertEquals("http://img/v.jpg", course.getCoverUrl());
        assertEquals("小李", course.getAuthor().getName());
        assertEquals("小张", discuss.getLastComment().getUsername());
    }
}
