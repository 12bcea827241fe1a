package cn.welsadex.course.common.widget.wheelscroller;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelAdaptersTest {

    @Test
    public void adaptersCoverTheirRanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumericWheelAdapter months = new NumericWheelAdapter(activity, 1, 12);
        months.setLabel("月");
        assertEquals(12, months.getItemsCount());
        assertEquals("1月", months.getItemText(0));
        assertEquals("12月", months.getItemText(11));

        ArrayList<Object> cities = new ArrayList<Object>(Arrays.asList("1-东城区", "2-西城区", "5-朝阳区"));
        // the upper index may lie past the list, which then ends the items
        ArrayWheelAdapter all = new ArrayWheelAdapter(activity, 0, 200, cities);
        assertEquals(3, all.getItemsCount());
        assertEquals("朝阳区", all.getItemText(2));
        ArrayWheelAdapter part = new ArrayWheelAdapter(activity, 1, 1, cities);
        assertEquals(1, part.getItemsCount());
        assertEquals("西城区", part.getItemText(0));
        all.setItems(new ArrayList<Object>());
        assertEquals(0, all.getItemsCount());
    }

    @Test
    public void wheelKeepsItsItemWithinTheAdapterAndReportsChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        final StringBuilder changes = new StringBuilder();
        wheel.addChangedListener(new WheelListeners.ValueChangedListener() {
            @Override
            public void onValueChanged(WheelView view, int oldValue, int newValue) {
                changes.append(oldValue).append("->").append(newValue).append(' ');
            }
        });
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12));
        wheel.setCurrentItem(11);
        wheel.setCurrentItem(12);
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
        assertEquals("0->11 ", changes.toString());
    }
}
