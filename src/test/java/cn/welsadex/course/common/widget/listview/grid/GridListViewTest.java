package cn.welsadex.course.common.widget.listview.grid;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class GridListViewTest {

    @Test
    public void columnsAndCellWidthFollowTheListWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridListView list = new GridListView(activity);
        list.setHorizontalSpacing(50);

        // fitted: (700 + 50) / (200 + 50) = 3 columns of (700 - 2 * 50) / 3 = 200 px
        list.setRequestColumns(0);
        list.setItemWidth(200);
        list.calculateColumns(700);
        assertEquals(3, list.getNumColumns());
        assertEquals(200f, list.getItemWidth(), 0.01f);

        // fixed: 2 columns share what the row margins leave
        list.setRequestColumns(2);
        list.setRowItemMarginLeft(25);
        list.setRowItemMarginRight(25);
        list.calculateColumns(700);
        assertEquals(2, list.getNumColumns());
        assertEquals(300f, list.getItemWidth(), 0.01f);
    }
}
