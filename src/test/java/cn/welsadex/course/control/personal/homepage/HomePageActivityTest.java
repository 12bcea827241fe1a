package cn.welsadex.course.control.personal.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

/** The older user page: its head shows the profile of the user's homepage answer. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomePageActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void theHeadShowsTheUsersProfile() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomePageActivity.start(caller, "u2");
        Activity page = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView name = (TextView) page.findViewById(R.id.homepage_head_username_text);
        for (int i = 0; i < 200 && !"小明".contentEquals(name.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("小明", name.getText().toString());
        assertEquals("7", ((TextView) page.findViewById(R.id.homepage_head_fans_num_text)).getText().toString());
    }

    /** On the signed-in user's own page the edit item is offered once the page has loaded. */
    @Test
    public void theOwnPageOffersEditingOnceLoaded() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        AccountTests.signIn("u2", "token");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomePageActivity.start(caller, "u2");
        Activity page = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView name = (TextView) page.findViewById(R.id.homepage_head_username_text);
        MenuItem edit = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit);
        for (int i = 0; i < 200 && !(edit.isVisible() && "小明".contentEquals(name.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("小明", name.getText().toString());
        assertTrue(edit.isVisible());
    }
}
