package cn.welsadex.course.control.addfriends.weibo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Inviting Weibo friends: the post (the text plus the invite address) goes to the server, then the screen closes
 * without the login screen.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddFriendsWeiboInviteActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void anInviteIsPostedWithTheInviteAddress() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddFriendsWeiboInviteActivity.start(caller);
        Activity invite = Robolectric.buildActivity(AddFriendsWeiboInviteActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();

        ((EditText) invite.findViewById(R.id.edittext)).setText("一起来学摄影");
        ((LImageRTextTitle) invite.findViewById(R.id.title_bar)).getRightText().performClick();
        for (int i = 0; i < 200 && !invite.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(invite.isFinishing());
        String requests = BackendServer.requests().toString();
        assertTrue(requests, requests.contains("POST") && requests.contains("/api/v2/recommendation/user/weibo/publish"));
        assertTrue(requests, requests.contains("invite-friends"));
        assertNull(shadowOf(invite).getNextStartedActivity());
    }
}
