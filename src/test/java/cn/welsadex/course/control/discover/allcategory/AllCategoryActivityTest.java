package cn.welsadex.course.control.discover.allcategory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** All categories: one row per category group, each cell opens that category's page. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AllCategoryActivityTest {

    @Test
    public void groupsFromServerOpenTheirCategory() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AllCategoryActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        AllCategoryActivity activity = Robolectric.buildActivity(AllCategoryActivity.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.listview);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < 200 && rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // the first group: the category followed by its related ones
        RecyclerView row = (RecyclerView) rows.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.recycleview);
        RecyclerView.Adapter cells = row.getAdapter();
        assertEquals(3, cells.getItemCount());
        RecyclerView.ViewHolder cell = cells.onCreateViewHolder(new FrameLayout(activity), 0);
        cells.onBindViewHolder(cell, 2);
        assertEquals("家常菜", ((TextView) cell.itemView.findViewById(R.id.all_category_grid_text)).getText().toString());
        cell.itemView.findViewById(R.id.all_category_grid_layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c12", opened.getStringExtra("categoryId"));
    }
}
