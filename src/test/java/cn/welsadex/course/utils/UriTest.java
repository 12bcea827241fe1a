package cn.welsadex.course.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UriTest {

    @Test
    public void appendsEncodedSegmentsAndParametersKeepingQueryAndFragment() {
        String url = Uri.parse("http://h.example/api/users?x=1#top").buildUpon()
                .appendPath("a b@c.d")
                .appendPath("verify")
                .appendQueryParameter("k", "v w&=中")
                .toString();
        assertEquals("http://h.example/api/users/a%20b@c.d/verify?x=1&k=v%20w%26%3D%E4%B8%AD#top", url);
        assertEquals("http://h.example/a/b", Uri.parse("http://h.example/a/").buildUpon().appendPath("b").toString());
    }
}
