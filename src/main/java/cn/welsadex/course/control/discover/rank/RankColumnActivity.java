/*
 * Lists the courses of one rank column named by the intent, with pull-to-refresh and load-more in
 * blocks of 20. loadCourses sends the current user's id and token, when someone is logged in,
 * along with a from/to range and a mode constant. RankCoursesCallback reads the mode back to
 * append or replace the list. It then shows the list, an empty hint, or, for a first load, the
 * failed view. onEvent flags a listed course as the user's own.
 */
package cn.welsadex.course.control.discover.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.discover.adapter.CourseListAdapter;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.request.RankCourseRequester;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class RankColumnActivity extends LoadBaseActivity implements XListView.OnXListViewListener {
    XListView listView;
    /**
     * Stays null until the first page returns. Null, empty and non-empty each lead to a different
     * view in showContentState and in the failure path.
     */
    List<Course> courses = null;
    private CourseListAdapter adapter;
    private String rankColumnId;
    private String rankColumnTitle;
    private BaseApi.ApiCallback<List<Course>> courseCallback = new RankCoursesCallback(this);

    /**
     * Mode constants go out with the request and come back to the callback. Here they are compared
     * with equals, so equal Float values also match.
     */
    static final Float REFRESH_MODE = 0.1f;
    static final Float RELOAD_MODE = 0.2f;
    static final Float LOAD_MORE_MODE = 0.3f;

    public static void start(Context context, String rankColumnId, String rankColumnTitle) {
        Intent intent = new Intent(context, RankColumnActivity.class);
        intent.putExtra("rank_column_id", rankColumnId);
        intent.putExtra("rank_column_title", rankColumnTitle);
        context.startActivity(intent);
    }

    private void loadCourses(Float mode) {
        // With no logged-in user, both id and token are sent as null.
        String userId = null;
        String token = null;
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUserId();
            token = user.getToken();
        }
        int from = 0;
        // from is the number of courses held, and to is 20 beyond it: with 40 held, a load-more
        // asks for 40 to 60. A reload or a first load asks for 0 to 20.
        if (courses != null && !mode.equals(RELOAD_MODE)) {
            from = courses.size();
        }
        int to = from + 20;
        RankCourseRequester.getInstance().requestRankCourses(userId, token, rankColumnId, from, to, courseCallback, mode);
    }


    private void showCourses(List<Course> courses) {
        adapter.setCourses(courses);
        adapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
            actionBar.setTitle(rankColumnTitle);
        } else {
            Logger.warn("RankListActivity", "actionbar is null");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readIntentExtras runs before initActionBar because the title comes from the extras.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initActionBar();
        setContentView(R.layout.fragment_courselist_xlist);
        bindViews();
        listView = (XListView) findViewById(R.id.gridlistview);

        adapter = new CourseListAdapter(this, listView, 14);
        // 判断返回的对象是否是GridListView的实例
        if (listView instanceof GridListView) {
            GridListView grid = (GridListView) listView;
            grid.setHorizontalSpacing(getResources().getDimension(R.dimen.course_divider_height));
            grid.setItemWidth(getResources().getDimension(R.dimen.discover_course_item_width));
            grid.setRowItemMarginLeft(getResources().getDimension(R.dimen.course_list_item_padding));
            grid.setRowItemMarginRight(getResources().getDimension(R.dimen.course_list_item_padding));
            // Phones get one column; other devices keep GridListView's own column setting.
            if (ScreenUtils2.isPhone(this)) {
                grid.setRequestColumns(1);
            }
        }
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        setDataView(listView);
        // hintView comes from LoadBaseActivity; its text here is set to the no-courses message.
        TextView emptyTextView = (TextView) hintView.findViewById(R.id.content_hint_text);
        emptyTextView.setText(R.string.no_course_showing);
        //开始加载数据
        showLoadingView();
        // On a fresh create courses is null, so only the load starts and the two calls after it do
        // nothing. The callback repeats them once data arrives.
        loadIfEmpty();
        showLoadedCourses();
        showContentState();
    }

    /**
     * An empty list shows the no-content view and a non-empty one the data view. Null leaves the
     * current loading or failed view in place.
     */
    final void showContentState() {
        if (courses != null && courses.isEmpty()) {
            showNoContentView();
        } else if (courses != null) {
            showDataView();
        }
    }


    private void loadIfEmpty() {
        if (courses == null) {
            loadCourses(REFRESH_MODE);
        }
    }

    private void showLoadedCourses() {
        if (courses != null) showCourses(courses);
    }


    @Override
    protected boolean hasFragment() {
        return false;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            rankColumnId = intent.getStringExtra("rank_column_id");
            rankColumnTitle = intent.getStringExtra("rank_column_title");
        }
    }

    /**
     * Offline, a retry is ignored. Otherwise a load starts only if no courses are held.
     */
    @Override
    protected void onRetry() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        showLoadingView();
        loadIfEmpty();
    }


    /**
     * A reload always asks again for the first 20, and the callback then replaces the list.
     */
    @Override
    public void onRefresh() {
        //下拉刷新
        loadCourses(RELOAD_MODE);
    }

    @Override
    public void onLoadMore() {
        Logger.info("RankListActivity", " load more");
        loadCourses(LOAD_MORE_MODE);
    }

    @Override
    public String getStatisticTag() {
        return "RankListActivity";
    }

    /**
     * Marks the first listed course whose id matches the event's course as the user's. Later
     * entries with the same id are left alone, and nothing happens before the first load.
     */
    public void onEvent(CourseEvent event) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getId().equals(event.getCourse().getId())) {
                    courses.get(i).setIsMyCourse(Boolean.valueOf(true));
                    return;
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A page of rank courses: a first load or reload replaces the list, a load-more page is
     * appended. Loading more is offered while full pages of 20 come back.
     */
    static class RankCoursesCallback implements BaseApi.ApiCallback<List<Course>> {
        private final RankColumnActivity activity;

        RankCoursesCallback(RankColumnActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Course> result, Object mode) {
            // A load-more page that arrives before any list exists is treated like a first load
            // and replaces the list instead of appending.
            if (LOAD_MORE_MODE.equals(mode) && activity.courses != null) {
                activity.courses.addAll(result);
                activity.listView.stopLoadMore();
            } else {
                activity.courses = new ArrayList<Course>(result);
                activity.listView.stopRefresh();
            }
            // A page of exactly 20 keeps load-more on, so one more request may return an empty
            // page, which then turns it off.
            activity.listView.setPullLoadEnable(result.size() >= 20);
            activity.showLoadedCourses();
            activity.showContentState();
        }

        @Override
        public void onError(Exception e, Object mode) {
            Logger.error("RankListActivity", "rank courses failed: " + e);
            // A failed load-more keeps the list and marks the footer as failed.
            if (LOAD_MORE_MODE.equals(mode)) {
                activity.listView.stopLoadMore();
                activity.listView.showLoadMoreFailed();
            } else {
                activity.listView.stopRefresh();
                // only a first load with nothing shown turns to the failed view
                if (activity.courses == null) {
                    activity.showFailedView();
                }
            }
        }
    }
}
