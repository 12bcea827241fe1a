package cn.welsadex.course.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.events.WeChatResponseEvent;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.user.BaseUser;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A course shared to WeChat friends: the WeChat stand-in takes no share and sends no answer, so when the user
 * comes back the screen ends with SHARE_ERROR and echoes the share type and course.
 */
@RunWith(AppTestRunner.class)
public class ShareActivityTest {

    private static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void courseShareToWechatWithoutAnswerEndsAsError() {
        installWechat();

        Course course = new Course();
        course.setId("course1");
        course.setTitle("十分钟学会手冲咖啡");
        BaseUser author = new BaseUser();
        author.setId("user2");
        author.setName("小林");
        course.setAuthor(author);
        Cover cover = new Cover();
        cover.setType(0);
        cover.setImgUrl("");
        course.setCover(cover);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareCourseToWechat(caller, course, 2, 3, "c1", 1, "user2");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (!controller.get().isFinishing()) {
            controller.pause().resume();
        }

        ShadowActivity share = shadowOf(controller.get());
        assertTrue(controller.get().isFinishing());
        assertEquals(ShareActivity.SHARE_ERROR, share.getResultCode());
        Intent result = share.getResultIntent();
        assertEquals(ShareActivity.SHARE_TYPE_COURSE_WECHAT_FRIENDS, result.getIntExtra(ShareActivity.SHARE_TYPE, -1));
        assertEquals("c1", result.getStringExtra("op_source_category_id"));
        assertEquals("course1", ((Course) result.getParcelableExtra(ShareActivity.SHARE_COURSE)).getId());
    }

    @Test
    public void wechatCancelAnswerEndsTheWebShareAsCancel() {
        installWechat();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareWebToWechat(caller, "活动", "一起来学", null, "https://example.com/a");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        EventBus.getDefault().post(new WeChatResponseEvent(resp));

        assertTrue(activity.isFinishing());
        assertEquals(ShareActivity.SHARE_CANCEL, shadowOf(activity).getResultCode());
        assertEquals("https://example.com/a", shadowOf(activity).getResultIntent().getStringExtra(ShareActivity.SHARE_URL));
    }
}
