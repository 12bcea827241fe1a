package cn.welsadex.course.control.moment.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.input.AddDiscussLayout;
import cn.welsadex.course.control.sendcomment.AddDiscussActivity;
import cn.welsadex.course.domain.entity.user.User;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentHomePageActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void aCircleShowsItsTitleAndNewDiscussions() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as MomentAdapter opens a circle
        MomentHomePageActivity.start(caller, "m1", null, -1, -1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MomentHomePageActivity activity = Robolectric.buildActivity(MomentHomePageActivity.class, intent)
                .setup().visible().get();

        TextView title = (TextView) activity.findViewById(R.id.moment_homepage_head_info_title_text);
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !(title.getText().length() > 0 && hasText(root, "周末去公园拍日落吗？")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("摄影爱好者", title.getText().toString());
        assertTrue(hasText(root, "周末去公园拍日落吗？"));
        assertTrue(BackendServer.requests().toString().contains("/api/v2/moment/m1/newDiscussions"));
    }

    @Test
    public void aMemberPostsADiscussionAndItShowsInTheCircle() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentHomePageActivity.start(caller, "m2", null, 0, 0);
        MomentHomePageActivity circle = Robolectric.buildActivity(MomentHomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View root = circle.getWindow().getDecorView();
        for (int i = 0; i < 100 && !hasText(root, "周末去公园拍日落吗？"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        circle.findViewById(R.id.moment_homepage_add_discuss_image).performClick();
        Intent intent = shadowOf(circle).getNextStartedActivity();
        assertEquals(AddDiscussActivity.class.getName(), intent.getComponent().getClassName());
        AddDiscussActivity add = Robolectric.buildActivity(AddDiscussActivity.class, intent).setup().visible().get();
        ((AddDiscussLayout) add.findViewById(R.id.add_discuss_layout)).getEditText().setText("明早六点集合");
        ((LImageRTextTitle) add.findViewById(R.id.title_bar)).getRightText().performClick();
        assertTrue(add.isFinishing());

        for (int i = 0; i < 100 && !(hasText(root, "明早六点集合") && !hasText(root, "正在发送…")
                && BackendServer.requests().toString().contains("/api/v2/moment/m2/discussion")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(BackendServer.requests().toString(), BackendServer.requests().toString().contains("/api/v2/moment/m2/discussion"));
        assertTrue(hasText(root, "明早六点集合"));
        // once sent, the row shows no send state
        assertFalse(hasText(root, "正在发送…"));
    }

    @Test
    public void aSignedInNonMemberTappingAddIsAskedToJoin() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentHomePageActivity.start(caller, "m1", null, 0, 0);
        MomentHomePageActivity circle = Robolectric.buildActivity(MomentHomePageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View add = circle.findViewById(R.id.moment_homepage_add_discuss_image);
        for (int i = 0; i < 100 && !add.isShown(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        add.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "加入圈子后才能发起讨论"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains("/api/v2/userMoment"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(BackendServer.requests().toString(), BackendServer.requests().toString().contains("/api/v2/userMoment"));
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
