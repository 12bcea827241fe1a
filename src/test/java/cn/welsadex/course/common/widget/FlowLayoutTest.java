package cn.welsadex.course.common.widget;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class FlowLayoutTest {

    @Test
    public void childrenWrapToANewLineWhenTheyDoNotFit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout layout = new FlowLayout(activity);
        for (int i = 0; i < 5; i++) {
            View child = new View(activity);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(40, 20);
            lp.rightMargin = 5;
            layout.addView(child, lp);
        }
        // a gone child takes no place
        layout.getChildAt(1).setVisibility(View.GONE);

        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 100, layout.getMeasuredHeight());

        // 45 px per child: two fit in 100, the next starts a line
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(0, layout.getChildAt(0).getLeft());
        assertEquals(45, layout.getChildAt(2).getLeft());
        assertEquals(0, layout.getChildAt(2).getTop());
        assertEquals(0, layout.getChildAt(3).getLeft());
        assertEquals(20, layout.getChildAt(3).getTop());
        assertEquals(45, layout.getChildAt(4).getLeft());
    }
}
