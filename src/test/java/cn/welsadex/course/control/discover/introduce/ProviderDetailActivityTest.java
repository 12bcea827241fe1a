package cn.welsadex.course.control.discover.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

/** The older provider page: its head (the user page's head with the provider layout) shows the provider. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProviderDetailActivityTest {

    @Test
    public void theHeadShowsTheProviderAndTheirCoursesAreAskedFor() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProviderDetailActivity.start(caller, "p1");
        Activity page = Robolectric.buildActivity(ProviderDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView name = (TextView) page.findViewById(R.id.provider_head_username_text);
        for (int i = 0; i < 200 && !("老张摄影".contentEquals(name.getText())
                && BackendServer.requests().toString().contains("/api/v2/provider/courses?")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("老张摄影", name.getText().toString());
        assertEquals("二十年风光摄影", ((TextView) page.findViewById(R.id.provider_head_introduce_text)).getText().toString());
        assertTrue(BackendServer.requests().toString().contains("/api/v2/provider/courses?"));
    }
}
