package cn.welsadex.course.control.api.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The addresses the request classes build their URLs from. */
public class ApiUrlsTest {

    @Test
    public void urlsOfTheCourseHost() {
        assertEquals("https://course2.service.example/api/v2/course/topic", ApiUrls.topicUrl());
        assertEquals("https://course2.service.example/api/v2/course/category/search", ApiUrls.categorySearchUrl());
        // the message host root is the plain-http course host, as the message client URL uses it
        assertEquals("http://course2.service.example", ApiUrls.baseUrl());
        assertEquals(ApiUrls.baseUrl() + "/api/v2/message2/client", ApiUrls.message2ClientUrl());
        assertEquals("http://www.service.example/wap/v2/course/c1", String.format(ApiUrls.wapCourseUrl(), "c1"));
    }
}
