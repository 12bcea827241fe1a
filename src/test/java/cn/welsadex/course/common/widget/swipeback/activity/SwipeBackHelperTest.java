package cn.welsadex.course.common.widget.swipeback.activity;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.common.widget.swipeback.SwipeBackLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeBackHelperTest {

    @Test
    public void contentMovesIntoTheSwipeLayoutAndSlidingItOutFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setId(android.R.id.text1);
        activity.setContentView(text);

        SwipeBackHelper helper = new SwipeBackHelper(activity);
        helper.setupSwipeBack();
        helper.attach();

        SwipeBackLayout layout = helper.getSwipeBackLayout();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(layout, decor.getChildAt(decor.getChildCount() - 1));
        assertNotNull(activity.findViewById(android.R.id.text1));
        assertNotNull(helper.findViewById(android.R.id.text1));

        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        layout.scrollToFinishActivity();
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            layout.computeScroll();
        }
        assertTrue(activity.isFinishing());
    }
}
