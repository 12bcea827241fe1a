package cn.welsadex.course.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Shares as the share screen runs them against the SDK stand-ins, which take no share: WeChat sends no answer (the
 * user's return ends the share with SHARE_ERROR), QQ answers onError; a WeChat answer ends it as that answer says.
 * The result echoes the share type and the course or page.
 */
@RunWith(AppTestRunner.class)
public class ShareActivityTest {

    private static void installWechat() {
        install("com.tencent.mm");
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Course course() {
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
        return course;
    }

    private static ShareActivity started(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void courseShareToWechatWithoutAnswerEndsAsError() {
        installWechat();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareCourseToWechat(caller, course(), 2, 3, "c1", 1, "user2");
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
    /** QQ and Qzone: without QQ the screen asks for it; with it the QQ stand-in's onError ends the share as an error. */
    @Test
    public void qqSharesEndAsErrorWithOrWithoutQq() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareWebToQq(caller, "活动", "一起来学", null, "https://example.com/a");
        ShareActivity noQq = started(caller);
        assertTrue(noQq.isFinishing());
        assertEquals(ShareActivity.SHARE_ERROR, shadowOf(noQq).getResultCode());
        assertEquals(noQq.getString(cn.welsadex.course.R.string.please_install_qq_client), ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        ShareActivity.shareWebToQq(caller, "活动", "一起来学", null, "https://example.com/a");
        ShareActivity qq = started(caller);
        assertTrue(qq.isFinishing());
        assertEquals(ShareActivity.SHARE_ERROR, shadowOf(qq).getResultCode());
        assertEquals(ShareActivity.SHARE_TYPE_QQ_FRIENDS, shadowOf(qq).getResultIntent().getIntExtra(ShareActivity.SHARE_TYPE, -1));

        ShareActivity.shareCourseToQzone(caller, course(), 2, 3, "c1", 1, "user2");
        ShareActivity qzone = started(caller);
        assertTrue(qzone.isFinishing());
        assertEquals(ShareActivity.SHARE_ERROR, shadowOf(qzone).getResultCode());
        assertEquals("course1", ((Course) shadowOf(qzone).getResultIntent().getParcelableExtra(ShareActivity.SHARE_COURSE)).getId());
    }

    /** A web page to WeChat Moments that WeChat answers as sent ends with SHARE_SUCCESS. */
    @Test
    public void momentsShareAnsweredAsSentEndsAsSuccess() {
        installWechat();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareWebToWechatTimeline(caller, "活动", "一起来学", null, "https://example.com/a");
        ShareActivity activity = started(caller);
        assertFalse(activity.isFinishing());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        EventBus.getDefault().post(new WeChatResponseEvent(resp));

        assertTrue(activity.isFinishing());
        assertEquals(ShareActivity.SHARE_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals(ShareActivity.SHARE_TYPE_WECHAT_TIMELINE, shadowOf(activity).getResultIntent().getIntExtra(ShareActivity.SHARE_TYPE, -1));
    }
}
