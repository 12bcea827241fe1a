package cn.welsadex.course.control.moment.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.moment.page.MomentHomePageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

/** A circle's members, opened from the circle's head: the new members on top, then all. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentMemberActivityTest {

    @Test
    public void theCirclesHeadOpensItsMembersWithTheNewOnes() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentHomePageActivity.start(caller, "m1", null, -1, -1);
        Activity circle = Robolectric.buildActivity(MomentHomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        circle.findViewById(R.id.moment_homepage_head_info_member_layout).performClick();
        Intent intent = shadowOf(circle).getNextStartedActivity();
        assertEquals(MomentMemberActivity.class.getName(), intent.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(MomentMemberActivity.class, intent).setup().visible().get();
        View root = page.getWindow().getDecorView();
        View newOnes = page.findViewById(R.id.moment_member_new_user_list);
        for (int i = 0; i < 200 && !(hasText(root, "小明") && hasText(newOnes, "阿花")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hasText(root, "小明"));
        assertTrue(hasText(newOnes, "阿花"));
        assertTrue(BackendServer.requests().toString().contains("/api/v2/moment/m1/users/new"));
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
