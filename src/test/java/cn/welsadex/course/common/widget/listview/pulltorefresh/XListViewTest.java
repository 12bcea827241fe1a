package cn.welsadex.course.common.widget.listview.pulltorefresh;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {
    private XListView listView;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new XListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        activity.setContentView(listView);
        layout();
    }

    private void layout() {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    /** A finger drag from y = 100 by dy px, then released. */
    private void drag(float dy) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100);
        touch(t, MotionEvent.ACTION_MOVE, 100 + dy / 2);
        touch(t, MotionEvent.ACTION_MOVE, 100 + dy);
        touch(t, MotionEvent.ACTION_UP, 100 + dy);
        layout();
    }

    private void touch(long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, 200, y, 0);
        listView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingFarEnoughRefreshesUntilStopped() {
        // 60 px moves the header by 60 / 1.8 px, less than its 60 dp content: no refresh
        drag(60);
        assertTrue(calls.isEmpty());
        assertFalse(listView.isRefreshing());

        drag(400);
        assertEquals("[refresh]", calls.toString());
        assertTrue(listView.isRefreshing());
        assertEquals(XListViewHeader.STATE_REFRESHING, listView.getHeaderState());

        // another pull during the refresh starts none
        drag(400);
        assertEquals(1, calls.size());

        listView.stopRefresh();
        assertFalse(listView.isRefreshing());
        assertEquals(XListViewHeader.STATE_NORMAL, listView.getHeaderState());
    }

    @Test
    public void aSecondFingerDuringAPullDoesNotEndIt() {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100);
        touch(t, MotionEvent.ACTION_MOVE, 300);
        touch(t, MotionEvent.ACTION_MOVE, 500);
        int pulled = listView.getPullHeight();

        // a second finger touches and lifts while the first still holds the pull
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touchTwo(t, MotionEvent.ACTION_POINTER_DOWN | second, 500);
        touchTwo(t, MotionEvent.ACTION_POINTER_UP | second, 500);
        assertTrue(calls.isEmpty());
        assertEquals(pulled, listView.getPullHeight());

        touch(t, MotionEvent.ACTION_UP, 500);
        assertEquals("[refresh]", calls.toString());
    }

    private void touchTwo(long time, int action, float y) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + 100 * i;
            coords[i].y = y;
        }
        MotionEvent event = MotionEvent.obtain(time, time, action, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        listView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingUpLoadsMoreOnlyWhenEnabledAndRetriesAfterFailure() {
        drag(-300);
        assertTrue(calls.isEmpty());

        listView.setPullLoadEnable(true);
        layout();
        drag(-300);
        assertEquals("[loadMore]", calls.toString());
        assertTrue(listView.isLoadingMore());
        assertEquals(XListViewFooter.STATE_LOADING, listView.getFooterState());

        listView.showLoadMoreFailed();
        assertFalse(listView.isLoadingMore());
        assertEquals(XListViewFooter.STATE_FAILED, listView.getFooterState());

        drag(-300);
        assertEquals("[loadMore, loadMore]", calls.toString());
        listView.stopLoadMore();
        assertEquals(XListViewFooter.STATE_NORMAL, listView.getFooterState());
    }

    @Test
    public void startRefreshShowsTheHeaderWithoutCallingTheListener() {
        listView.startRefresh();
        assertTrue(listView.isRefreshing());
        assertEquals(XListViewHeader.STATE_REFRESHING, listView.getHeaderState());
        assertTrue(calls.isEmpty());

        listView.setPullRefreshEnable(false);
        listView.stopRefresh();
        listView.startRefresh();
        assertFalse(listView.isRefreshing());
    }
}
