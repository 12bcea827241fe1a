package cn.welsadex.course.control.message.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;

import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older chat list screen: it turns chat notifications off and shows the kit's conversation list. */
@RunWith(AppTestRunner.class)
public class IMActivityTest {

    @Test
    public void showsTheConversationListWithChatNotificationsOff() {
        IMActivity activity = Robolectric.buildActivity(IMActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ConversationListFragment);
        assertEquals(false, RuntimeEnvironment.getApplication()
                .getSharedPreferences("ChatSettings", Context.MODE_PRIVATE).getBoolean("notification_enabled", true));
    }
}
