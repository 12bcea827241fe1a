package cn.welsadex.course.control.moment.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.sendcomment.AddDiscussActivity;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/** Attaching a course to a discussion: the circle's courses are offered, and the chosen one comes back. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentCourseShareActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void aCourseOfTheCircleIsPickedForADiscussion() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddDiscussActivity.start(caller, "m2", 0);
        AddDiscussActivity add = Robolectric.buildActivity(AddDiscussActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();

        add.findViewById(R.id.input_course_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1438, started.requestCode);
        MomentCourseShareActivity share = Robolectric.buildActivity(MomentCourseShareActivity.class, started.intent)
                .setup().visible().get();
        View root = share.getWindow().getDecorView();
        for (int i = 0; i < 200 && !hasText(root, "日落怎么拍"); i++) {
            idle();
        }
        assertTrue(hasText(root, "日落怎么拍"));

        root.findViewById(R.id.grid_course_adapter_item_select_mark).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent picked = shadowOf(share).getResultIntent();

        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, picked);
        idle();
        assertTrue(hasText(add.getWindow().getDecorView(), "日落怎么拍"));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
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
}
