/*
 * Shows the courses of one moment in a two-column pull-to-refresh grid, loading them page by page
 * from MomentApi. Every request goes through loadCourses with a float state that loadCallback uses
 * to merge the result: 0.1f and 0.2f replace the list, and 0.3f appends to it. onCreate first
 * reads MomentCourseCache for this moment, so cached courses appear at once and are then
 * refreshed. User events clear that cache and reload from scratch. The courses field collects the
 * pages and is handed to the grid adapter.
 */
package cn.welsadex.course.control.moment.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MomentCourseActivity extends LoadSwipeBackActivity implements XListView.OnXListViewListener {

    private static final String TAG = MomentCourseActivity.class.getSimpleName();
    private View footerView;
    private GridListView listView;
    private String momentId;
    private CourseGridAdapter adapter;
    private List<Course> courses;

    /**
     * Offset stays 0 for 0.1f and 0.2f, and also before the adapter exists; otherwise it is the
     * number of courses already held, so a load-more after 40 courses asks from offset 40.
     */
    private void loadCourses(final float state) {
        int offset = 0;
        if (adapter != null && state != 0.1f && state != 0.2f) {
            offset = courses.size();
        }
        // Only refresh and load-more stop when the network check fails, which also shows a toast.
        // Their spinners are stopped so they do not hang. A 0.1f load is sent regardless.
        if ((state == 0.2f || state == 0.3f) && !NetworkUtil.checkNetworkAndShowToast(getApplicationContext())) {
            listView.stopRefresh();
            if (state == 0.3f) {
                listView.stopLoadMore();
            }
            return;
        }
        // The state goes in as the callback argument; loadCallback casts it back to Float to
        // decide how to merge the page.
        MomentApi.getInstance().getCourses(momentId, offset, 1, loadCallback, state);
    }

    private BaseApi.ApiCallback<List<Course>> loadCallback = new BaseApi.ApiCallback<List<Course>>() {
        @Override
        public void onSuccess(List<Course> datas, Object arg) {
            float state = (Float) arg;
            listView.stopRefresh();
            if (null == courses) {
                courses = new ArrayList<Course>();
            }
            // A 0.1f load also swaps the loading or failed view for the grid. Both 0.1f and 0.2f
            // discard the old courses so the new page replaces them. 0.3f keeps them and only
            // stops the load-more spinner.
            if (0.1F == state) {
                showDataView();
                courses.clear();
            } else if (0.3F == state) {
                listView.stopLoadMore();
            } else if (0.2f == state) {
                courses.clear();
            }
            // A full page is 20 courses. Exactly 20 enables load-more and hides the footer; fewer,
            // say 12, turns load-more off. The footer check below counts the courses held before
            // this page is added.
            if (datas.size() == 20) {// 说明还有更多
                listView.setPullLoadEnable(true);
                setFooterVisible(false);
            } else {
                // 说明 下一页是空页
                listView.setPullLoadEnable(false);
                // 避免页面 全屏都是 footer
                setFooterVisible(courses.size() > listView.getChildCount());
            }
            courses.addAll(datas);
            // The list is handed to the adapter only while the adapter shows nothing; later pages
            // rely on notifyDataSetChanged.
            if (adapter.getCount() <= 0) {
                adapter.setCourses(courses);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception e, Object arg) {
            e.printStackTrace();
            float state = (Float) arg;
            // A failed refresh only stops the spinner and keeps the current list. A failed first
            // load shows the failed view, and a failed load-more shows the list's failure footer.
            listView.stopRefresh();
            if (0.1F == state) {
                showFailedView();
            } else if (0.3F == state) {
                listView.stopLoadMore();
                listView.showLoadMoreFailed();
            }
        }
    };

    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, MomentCourseActivity.class);
        intent.putExtra("moment_id", momentId);
        context.startActivity(intent);
    }

    /**
     * Shows the end-of-list hint at the action bar's height, or collapses it to 0 while it stays
     * attached as a footer.
     */
    private void setFooterVisible(boolean isVisible) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        params.height = isVisible ? getResources().getDimensionPixelOffset(R.dimen.actionbar_height) : 0;
        footerView.setLayoutParams(params);
    }

    private void initData() {
        // Must run before initViews, which passes momentId to the adapter as its source.
        momentId = getIntent().getExtras().getString("moment_id");
    }

    private void initViews() {
        LImageRImageTitle title = (LImageRImageTitle) findViewById(R.id.title_bar);
        title.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MomentCourseActivity.this.finish();
            }
        });
        bindViews();
        listView = (GridListView) findViewById(R.id.listView);
        listView.setRequestColumns(2);
        listView.setRowItemMarginRight(this.getResources().getDimensionPixelSize(R.dimen.moment_course_grid_item_margin));
        listView.setRowItemMarginLeft(this.getResources().getDimensionPixelSize(R.dimen.moment_course_grid_item_margin));
        listView.setHorizontalSpacing(this.getResources().getDimensionPixelSize(R.dimen.moment_course_grid_item_margin_left));
        listView.setEmptyView(hintView);
        adapter = new CourseGridAdapter(this, 22);
        adapter.setSource(momentId);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Inflated with attachToRoot false so the grid adds it as a footer. It starts collapsed
        // and only setFooterVisible expands it, after a short last page.
        View view = LayoutInflater.from(this).inflate(R.layout.moment_course_activity_footer, listView, false);
        footerView = view.findViewById(R.id.moment_footer_hint);
        setFooterVisible(false);
        listView.addFooterView(view);
        TextView noCourse = (TextView) hintView.findViewById(R.id.no_content_hint_textview);
        noCourse.setText(R.string.moment_course_no_course);
        setDataView(listView);
    }

    /**
     * Clears the cache of every moment and empties the grid. It then starts a 0.1f load with the
     * refresh indicator showing. Load-more stays off until a full page of 20 comes back.
     */
    private void reloadCourses() {
        MomentCourseCache.getInstance().clear(this);
        courses.clear();
        adapter.setCourses(courses);
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(false);
        showDataView();
        listView.startRefresh();
        loadCourses(0.1f);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadCourses(0.1f);
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        loadCourses(0.2f);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        loadCourses(0.3f);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_course_activity);
        initData();
        initViews();
        NetworkUtil.checkNetworkAndShowToast(getApplicationContext());
        // Cached courses are shown at once and a 0.2f refresh replaces them. With no cache, the
        // loading view shows until a 0.1f load fills the grid.
        courses = MomentCourseCache.getInstance().getCourses(momentId);
        if (courses.isEmpty()) {
            showLoadingView();
            loadCourses(0.1f);
        } else {
            showDataView();
            adapter.setCourses(courses);
            adapter.notifyDataSetChanged();
            listView.startRefresh();
            loadCourses(0.2f);
        }
    }

    /**
     * Either user event triggers a full reload. The adapter check skips events that arrive before
     * initViews has built the grid.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && adapter != null) {
            reloadCourses();
        }
    }

    public void onEventMainThread(UserChangeEvent event) {
        if (event != null && adapter != null) {
            reloadCourses();
        }
    }

}
