package cn.welsadex.course.control.pay;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.R;
import cn.welsadex.course.control.events.CoursePurchaseEvent;
import cn.welsadex.course.domain.entity.course.CourseDetail;

import static org.robolectric.Shadows.shadowOf;

/** Buying a course, opened as the course page's buy button opens it; the billing stand-in answers unpaid. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PayActivityTest {

    public static class Purchases {
        final List<CoursePurchaseEvent> events = new ArrayList<>();

        public void onEvent(CoursePurchaseEvent event) {
            events.add(event);
        }
    }

    @Test
    public void showsTheCourseAndLeavesItUnpaid() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetail detail = new CourseDetail();
        detail.setId("c100");
        detail.setTitle("手冲咖啡入门");
        detail.setPrice(990);
        PayActivity.start(caller, detail);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().visible().get();

        assertEquals("手冲咖啡入门", ((TextView) activity.findViewById(R.id.pay_course_name)).getText().toString());
        assertEquals("￥9.90", ((TextView) activity.findViewById(R.id.pay_course_price)).getText().toString());

        Purchases purchases = new Purchases();
        EventBus.getDefault().register(purchases);
        try {
            activity.findViewById(R.id.pay_button).performClick();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(0, purchases.events.size());
            assertFalse(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(purchases);
        }
    }
}
