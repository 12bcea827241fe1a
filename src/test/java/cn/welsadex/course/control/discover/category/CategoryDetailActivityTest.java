package cn.welsadex.course.control.discover.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** A category opened by its id shows the title and digest the server answers for it. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CategoryDetailActivityTest {

    @Test
    public void categoryOpenedByIdShowsServerTitle() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryDetailActivity.start(caller, "c1", 0, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        TextView digest = (TextView) activity.findViewById(R.id.topic_detail_desctiption);
        for (int i = 0; i < 200 && digest.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("从家常菜到烘焙", digest.getText().toString());
        // without a detail picture the title goes to the title bar
        LImageRTextTitle titleBar = (LImageRTextTitle) activity.findViewById(R.id.titleBar);
        assertEquals("美食", titleBar.getTitleView().getText().toString());
    }
}
