package cn.welsadex.course.control.personal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalPageActivityTest {

    @Test
    public void aPersonsPageShowsThemAndAFollowIsSent() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        User me = new User();
        me.setId("u1");
        me.setToken("t1");
        AccountManager.getInstance().loginUser(app, me);

        PersonalPageActivity.start(caller, "u2");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalPageActivity activity = Robolectric.buildActivity(PersonalPageActivity.class, intent)
                .setup().visible().get();
        TextView name = (TextView) activity.findViewById(R.id.personal_page_head_username_text);
        TextView fans = (TextView) activity.findViewById(R.id.personal_page_head_fans_num_text);
        waitFor(name, "小明");
        assertEquals("小明", name.getText().toString());
        assertEquals("7", fans.getText().toString());

        activity.findViewById(R.id.bottom_attent_layout).performClick();
        // the page follows at once and asks the server
        assertEquals("8", fans.getText().toString());
        for (int i = 0; i < 50 && !BackendServer.requests().toString().contains("/api/v2/user/follow/u2"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(BackendServer.requests().toString().contains("/api/v2/user/follow/u2"));
    }

    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
