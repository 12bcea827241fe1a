package cn.welsadex.course.control.moment.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.moment.member.MomentMemberActivity;
import cn.welsadex.course.control.moment.page.MomentHomePageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

/** A circle's description, opened from the circle's head: text, creator, members and the link to all. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentInfoActivityTest {

    @Test
    public void theCirclesHeadOpensItsDescriptionCreatorAndMembers() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentHomePageActivity.start(caller, "m1", null, -1, -1);
        Activity circle = Robolectric.buildActivity(MomentHomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        circle.findViewById(R.id.moment_homepage_head_info_layout).performClick();
        Intent intent = shadowOf(circle).getNextStartedActivity();
        assertEquals(MomentInfoActivity.class.getName(), intent.getComponent().getClassName());

        Activity info = Robolectric.buildActivity(MomentInfoActivity.class, intent).setup().visible().get();
        TextView creator = (TextView) info.findViewById(R.id.username);
        for (int i = 0; i < 200 && !"老张".contentEquals(creator.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("老张", creator.getText().toString());
        assertEquals("一起拍照，一起交流", ((TextView) info.findViewById(R.id.moment_detail)).getText().toString());
        assertEquals("成员 9", ((TextView) info.findViewById(R.id.moment_total_member)).getText().toString());
        assertEquals("2", ((TextView) info.findViewById(R.id.moment_new_user_num)).getText().toString());
        assertEquals(2, ((GridView) info.findViewById(R.id.listView)).getAdapter().getCount());

        // more than eight members: the link to all of them shows and opens the member list
        View all = info.findViewById(R.id.moment_get_all_member);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        assertEquals(MomentMemberActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
