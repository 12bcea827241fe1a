package cn.welsadex.course.control.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.common.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A web page shared to Weibo: the Weibo app's answer comes back through WeiboEntryActivity, which re-posts it
 * to the open share screen; a cancelled share ends it with SHARE_CANCEL.
 */
@RunWith(AppTestRunner.class)
public class WeiboEntryActivityTest {

    @Test
    public void weiboAnswerEndsTheOpenShare() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareActivity.shareWebToWeibo(caller, "活动", "一起来学", null, "https://example.com/a");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("_weibo_resp_errcode", 1);
        WeiboEntryActivity entry = Robolectric.buildActivity(WeiboEntryActivity.class, answer).setup().get();

        assertTrue(entry.isFinishing());
        assertTrue(share.isFinishing());
        assertEquals(ShareActivity.SHARE_CANCEL, shadowOf(share).getResultCode());
        assertEquals(ShareActivity.SHARE_TYPE_WEIBO, shadowOf(share).getResultIntent().getIntExtra(ShareActivity.SHARE_TYPE, -1));
    }
}
