package cn.welsadex.course.control.me;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ModifyPersonalInfoActivityTest {

    private ModifyPersonalInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/edit"));
        BackendServer.requests().clear();
        User user = new User();
        user.setId("u1");
        user.setToken("s1");
        user.setName("小明");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
        activity = Robolectric.buildActivity(ModifyPersonalInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void anEmptyNicknameShowsTheMessageAndSendsNothing() {
        ((EditText) activity.findViewById(R.id.nickname)).setText("");
        activity.findViewById(R.id.title_next_image).performClick();

        assertEquals(activity.getString(R.string.nickname_too_short), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sent("PUT", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savesTheEditedNicknameForTheSignedInUser() throws Exception {
        ((EditText) activity.findViewById(R.id.nickname)).setText("小红");
        activity.findViewById(R.id.title_next_image).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        assertTrue(sent("PUT", "sessionId=s1"));
        assertEquals("小红", AccountManager.getInstance().getCurrentUser().getName());
        assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
    }

    private static boolean sent(String method, String part) {
        for (String request : BackendServer.requests()) {
            if (request.startsWith(method + " ") && request.contains("/user/profile") && request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
