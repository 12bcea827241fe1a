package cn.welsadex.course.control.personal.homepage;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import cn.welsadex.course.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class HomePageHeaderTest {

    private int restores;

    @Test
    public void restoreIsToldOnceWhenAStretchedHeadIsBackToItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomePageHeader header = new HomePageHeader(activity, R.layout.view_provider_header);
        assertNotNull(header.findViewById(R.id.provider_head_bg_image));
        header.setOnRestoreListener(new HomePageHeader.OnRestoreListener() {
            @Override
            public void onRestore() {
                restores++;
            }
        });

        header.layout(0, 0, 300, 200);
        // the first layout fixes the heights, a shrink without a stretch before is no restore
        assertEquals(200, header.getBgOriginalHeight());
        header.layout(0, 0, 300, 150);
        assertEquals(0, restores);

        // pulled down, then released back to the original height
        header.layout(0, 0, 300, 260);
        header.layout(0, 0, 300, 230);
        assertEquals(0, restores);
        header.layout(0, 0, 300, 200);
        assertEquals(1, restores);
        header.layout(0, 0, 300, 200);
        assertEquals(1, restores);
    }
}
