package cn.welsadex.course.common.widget.linearlayout;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.welsadex.course.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class StickyNavLayoutTest {

    @Test
    public void dragScrollsTheTopViewAwayAndBackWithinItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyNavLayout layout = new StickyNavLayout(activity);
        View top = new View(activity);
        top.setId(R.id.id_stickynavlayout_topview);
        layout.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        View nav = new View(activity);
        nav.setId(R.id.id_stickynavlayout_indicator);
        layout.addView(nav, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.id_stickynavlayout_viewpager);
        layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        layout.onFinishInflate();

        final List<String> events = new ArrayList<String>();
        layout.setTopViewStateListener(new StickyNavLayout.TopViewStateListener() {
            @Override
            public void onTopViewExpanded() {
                events.add("expanded");
            }

            @Override
            public void onTopViewScrolled(int scrollY) {
            }
        });
        layout.setStickyNavListener(new StickyNavListener() {
            @Override
            public void onScrollUp() {
                events.add("up");
            }

            @Override
            public void onScrollDown() {
                events.add("down");
            }
        });
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // the pager fills what the bar leaves
        assertEquals(750, pager.getLayoutParams().height);

        drag(layout, 600, 550, 500);
        assertEquals(100, layout.getScrollY());
        drag(layout, 600, 300, 0);
        // no further than the top view's height: the bar sticks at the top
        assertEquals(200, layout.getScrollY());

        events.clear();
        drag(layout, 100, 400, 700);
        assertEquals(0, layout.getScrollY());
        assertEquals("[down, expanded, down]", events.toString());
    }

    private static void drag(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 1000, action, 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // the finger rests before it lifts: no fling
        float last = ys[ys.length - 1];
        for (int i = 0; i < 3; i++) {
            int action = i < 2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(t, t + (ys.length + i) * 1000, action, 100, last, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
