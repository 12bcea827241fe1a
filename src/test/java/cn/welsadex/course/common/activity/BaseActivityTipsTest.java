package cn.welsadex.course.common.activity;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.c.drafts.UploadTipsEvent;
import cn.welsadex.course.control.c.params.IntValue;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BaseActivityTipsTest {

    public static class PlainActivity extends BaseActivity {
        @Override
        protected String getStatisticTag() {
            return "PlainActivity";
        }

        @Override
        protected boolean hasFragment() {
            return true;
        }
    }

    private static TextView header(BaseActivity activity) {
        return (TextView) activity.getWindow().getDecorView().findViewById(R.id.tips_header_view);
    }

    @Test
    public void topActivityShowsATipForEachEventItHandles() {
        ActivityController<PlainActivity> first = Robolectric.buildActivity(PlainActivity.class).setup();
        PlainActivity top = Robolectric.buildActivity(PlainActivity.class).setup().get();

        EventBus.getDefault().post(new IntValue(3));
        assertNull(header(top));

        EventBus.getDefault().post(new IntValue(0));
        assertEquals(View.VISIBLE, header(top).getVisibility());
        assertEquals(top.getString(R.string.download_failed_notification), header(top).getText().toString());
        // Only the activity on top shows it.
        assertNull(header(first.get()));

        EventBus.getDefault().post(new UploadTipsEvent(1, "c1", "标题"));
        assertEquals(top.getString(R.string.upload_success_notification, "标题"), header(top).getText().toString());

        EventBus.getDefault().post(new UploadTipsEvent(2));
        assertEquals(top.getString(R.string.upload_auto_stop_tips), header(top).getText().toString());
        first.destroy();
    }
}
