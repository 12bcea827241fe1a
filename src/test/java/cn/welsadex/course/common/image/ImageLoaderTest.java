package cn.welsadex.course.common.image;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.publish.display.DisplayOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aLoadWithoutOptionsLeavesTheSharedDefaultAsItWas() {
        boolean clickToReload = DisplayOptions.DEFAULT.isClickToReload();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.with(RuntimeEnvironment.getApplication()).displayWithFlags("/sdcard/a.png", view, clickToReload, false, null);
        assertEquals(clickToReload, DisplayOptions.DEFAULT.isClickToReload());
    }
}
