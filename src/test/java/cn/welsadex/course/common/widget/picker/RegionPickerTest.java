package cn.welsadex.course.common.widget.picker;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class RegionPickerTest {

    @Test
    public void storedIdsReadAsRegionNames() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals("北京、朝阳区", RegionPicker.getRegionText(context, 0, 11, 5));
        // a nonzero country is overseas, whatever the province and city
        assertEquals("海外、日本", RegionPicker.getRegionText(context, 2, 0, 0));
        assertEquals("上海", RegionPicker.getRegionText(context, 0, 31, 99));
        assertEquals("", RegionPicker.getRegionText(context, 0, 12, 1));
    }
}
