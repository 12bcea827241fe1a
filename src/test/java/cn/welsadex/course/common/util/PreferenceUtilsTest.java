package cn.welsadex.course.common.util;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceUtilsTest {

    @Test
    public void stringSetSurvivesAStoreAndLoad() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("t", Context.MODE_PRIVATE);
        assertTrue(PreferenceUtils.getStringSet(prefs, "tags").isEmpty());
        Set<String> tags = new HashSet<String>(Arrays.asList("a", "b,\"c\"", "中"));
        PreferenceUtils.putStringSet(prefs, "tags", tags);
        assertEquals(tags, PreferenceUtils.getStringSet(prefs, "tags"));
    }
}
