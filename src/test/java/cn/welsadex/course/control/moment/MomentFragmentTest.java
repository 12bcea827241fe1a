package cn.welsadex.course.control.moment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.message.MessageCenterActivity;
import cn.welsadex.course.control.moment.page.MomentHomePageActivity;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The moments tab: the user's circles from the server, the unread badge, and where its taps lead. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentFragmentTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void momentsTabListsMyCirclesWithTheUnreadBadgeAndOpensThem() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        UnreadCountStorage.setCommentCount(app, "u1", 2);
        UnreadCountStorage.setLikeCollectionCount(app, "u1", 1);

        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("摄影爱好者", ((TextView) row.findViewById(R.id.moment_item_info_line1_text)).getText().toString());
        // comments and likes add up on the message icon
        TextView badge = (TextView) main.findViewById(R.id.moment_messenger_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        row.findViewById(R.id.moment_item_content_layout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentHomePageActivity.class.getName(), opened.getComponent().getClassName());

        main.findViewById(R.id.title_next_image).performClick();
        assertEquals(MessageCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
