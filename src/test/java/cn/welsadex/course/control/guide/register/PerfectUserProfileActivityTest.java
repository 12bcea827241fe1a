package cn.welsadex.course.control.guide.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileNameUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile steps after RegisterActivity (startWithAccount): nickname, details, experts to follow.
 */
@RunWith(AppTestRunner.class)
public class PerfectUserProfileActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void registersThenSignsInAfterTheLastStep() throws Exception {
        final PerfectUserProfileActivity activity = submitName("src/test/resources/account/register");
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        final TextView next = (TextView) activity.findViewById(R.id.title_next_text);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        assertTrue(BackendServer.requests().toString().contains("pwd=" + FileNameUtils.md5("secret1")));

        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.complete), next.getText().toString());

        next.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("u2", AccountManager.getInstance().getUserId());
        assertEquals("s2", AccountManager.getInstance().getToken());
    }

    @Test
    public void aRefusalWithAnUnlistedCodeShowsTheGenericFailure() throws Exception {
        submitName("src/test/resources/account/register-refused");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_failed),
                ShadowToast.getTextOfLatestToast());
    }

    /** A signed-up user who resumes at the details step, swipes back to the nickname step and taps next stays there. */
    @Test
    public void nextOnTheNicknameStepOfAResumedSignupSendsNothing() throws Exception {
        BackendServer.start(new File("src/test/resources/account/register"));
        User user = new User();
        user.setId("u2");
        user.setToken("s2");
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        PerfectUserProfileActivity.startWithUser(login, 1, user);
        PerfectUserProfileActivity activity = Robolectric.buildActivity(PerfectUserProfileActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        activity.findViewById(R.id.title_next_text).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Opens the first step against the backend in dir, types a nickname and taps next. */
    private static PerfectUserProfileActivity submitName(String dir) throws Exception {
        BackendServer.start(new File(dir));
        BackendServer.requests().clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectUserProfileActivity.class)
                .putExtra("account", "13800138000").putExtra("pwd", FileNameUtils.md5("secret1")).putExtra("captcha", "1234");
        PerfectUserProfileActivity activity = Robolectric.buildActivity(PerfectUserProfileActivity.class, intent).setup().get();
        final TextView next = (TextView) activity.findViewById(R.id.title_next_text);

        ((DeleteAbleEditText) activity.findViewById(R.id.register_username)).getEditText().setText("小明");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return next.isEnabled();
            }
        });
        next.performClick();
        return activity;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }
}
