package cn.welsadex.course.common.widget.listview;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseListAdapterTest {

    @Test
    public void visibleRowsAreCompletedWhenScrollingStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> idle = new ArrayList<Integer>();
        BaseListAdapter adapter = new BaseListAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText("row " + position);
                return view;
            }

            @Override
            protected void onScrollIdle(AbsListView listView, View itemView, int position) {
                idle.add(position);
            }
        };
        ListView list = new ListView(activity);
        list.addHeaderView(new TextView(activity));
        list.setAdapter(adapter);
        list.setOnScrollListener(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertTrue(adapter.isScrolling());
        assertTrue(idle.isEmpty());

        // the header row is not the adapter's
        adapter.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(adapter.isScrolling());
        assertEquals("[0, 1, 2]", idle.toString());
    }
}
