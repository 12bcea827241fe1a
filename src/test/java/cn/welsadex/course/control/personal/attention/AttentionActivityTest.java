package cn.welsadex.course.control.personal.attention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** A person's follows and fans, opened from their page; a fan can be followed back from the list. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AttentionActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void followsAndFansOfAPersonAreListedAndAFanIsFollowed() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalPageActivity.start(caller, "u2");
        Activity page = Robolectric.buildActivity(PersonalPageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView name = (TextView) page.findViewById(R.id.personal_page_head_username_text);
        for (int i = 0; i < 200 && !"小明".contentEquals(name.getText()); i++) {
            idle();
        }

        page.findViewById(R.id.personal_page_head_attent_num_layout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        Activity attention = Robolectric.buildActivity(AttentionActivity.class, intent).setup().visible().get();
        View root = attention.getWindow().getDecorView();
        waitForText(root, "阿花");
        assertTrue(hasText(root, "阿花"));
        assertTrue(hasText(root, "老王"));

        ((ViewPager) attention.findViewById(R.id.attention_viewpager)).setCurrentItem(1);
        waitForText(root, "小李");
        assertTrue(hasText(root, "小李"));
        assertTrue(BackendServer.requests().toString().contains("/api/v2/user/u2/friends/fans"));

        View row = rowWithText(root, "小李");
        row.findViewById(R.id.follow_btn_layout).performClick();
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains("/api/v2/user/follow/u5"); i++) {
            idle();
        }
        assertTrue(BackendServer.requests().toString().contains("/api/v2/user/follow/u5"));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !hasText(root, text); i++) {
            idle();
        }
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list row (id rootview) that shows the text. */
    private static View rowWithText(View v, String text) {
        if (v.getId() == R.id.rootview && hasText(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
