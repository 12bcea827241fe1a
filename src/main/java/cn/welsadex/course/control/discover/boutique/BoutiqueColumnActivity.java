/*
 * Lists the courses of one boutique column in a pull-to-refresh list, using one layout on phones
 * and another on other screens. The column id and title come from the intent extras written by
 * start. loadCourses asks RankCourseRequester for a window of 20 courses and tags the request with
 * one of the three Float type constants. ColumnDataCallback receives that tag back, replaces or
 * extends the shared courses list, then redraws and picks the no-content or data view. courses
 * stays null until the first success, which is how the loading and failed states are told apart
 * from an empty column.
 */
package cn.welsadex.course.control.discover.boutique;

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
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.request.RankCourseRequester;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.discover.adapter.CourseListAdapter;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueColumnActivity extends LoadBaseActivity implements XListView.OnXListViewListener {

    /**
     * Request tags passed through the requester and compared with equals in ColumnDataCallback.
     * REFRESH_TYPE is used by loadIfEmpty, INITIAL_TYPE by pull-to-refresh and LOAD_MORE_TYPE by
     * load-more.
     */
    static final Float REFRESH_TYPE = 0.1f;
    static final Float INITIAL_TYPE = 0.2f;
    static final Float LOAD_MORE_TYPE = 0.3f;

    XListView listView;
    private CourseListAdapter adapter;
    private String columnId;
    private String columnTitle;
    /**
     * null means nothing has loaded yet; an empty list means the column returned no courses.
     */
    List<Course> courses = null;
    /**
     * Created as a field initializer, so it exists before onCreate calls loadIfEmpty.
     */
    private BaseApi.ApiCallback<List<Course>> dataCallback = new ColumnDataCallback(this);

    @Override
    public String getStatisticTag() {
        return "BoutiqueCourseListActivity";
    }

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before initActionBar, which uses columnTitle as the title.
        readIntentExtras();
        initActionBar();
		if (ScreenUtils2.isPhone(this)) {
			setContentView(R.layout.fragment_courselist_xlist);
		} else {
			setContentView(R.layout.fragment_courselist_gridlist);
		}
        bindViews();
        listView = (XListView) findViewById(R.id.gridlistview);
        adapter = new CourseListAdapter(this, listView, 12);
        // When the view is a GridListView it gets spacing and item margins, and on phones it is
        // also limited to one column.
        if (listView instanceof GridListView) {
            final GridListView gridListView = (GridListView) listView;
            gridListView.setHorizontalSpacing(getResources().getDimension(R.dimen
                    .course_divider_height));
            gridListView.setItemWidth(getResources().getDimension(R.dimen.discover_course_item_width));
            gridListView.setRowItemMarginLeft(getResources().getDimension(R.dimen.course_list_item_padding));
            gridListView.setRowItemMarginRight(getResources().getDimension(R.dimen.course_list_item_padding));
            if (ScreenUtils2.isPhone(this)) {
                gridListView.setRequestColumns(1);
            }
        }
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        setDataView(listView);
        ((TextView) hintView.findViewById(R.id.content_hint_text)).setText(R.string.no_course_showing);
        // On a fresh start courses is null, so loadIfEmpty starts a load while refreshAdapter and
        // updateEmptyState do nothing, and the loading view stays up until the callback.
        showLoadingView();
        loadIfEmpty();
        refreshAdapter();
        updateEmptyState();
    }

    /**
     * 读取传入的参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            columnId = intent.getStringExtra("column_id");
            columnTitle = intent.getStringExtra("column_title");
        }
    }

    /**
     * 初始化action bar
     */
    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
            actionbar.setTitle(columnTitle);
        } else {
            Logger.debug("BoutiqueCourseListActivity", "actionbar is null");
        }
    }

    /**
     * 更新空状态的显示
     */
    final void updateEmptyState() {
        // While courses is null no view is chosen, leaving the loading or failed view in place.
        if (courses != null && courses.isEmpty()) {
            showNoContentView();
        } else if (courses != null) {
            showDataView();
        }
    }

    /**
     * 加载数据
     * @param type
     */
    private void loadCourses(Float type) {
        int offset = 0;
        // Only INITIAL_TYPE always starts at 0; other types continue after the courses already
        // held. Example: with 20 courses, load-more asks for 20 to 40; with courses null, any type
        // asks for 0 to 20.
        if (courses != null && !type.equals(INITIAL_TYPE)) {
            offset = courses.size();
        }
        // Without a signed-in user, the request is made with a null user id and session key.
        String userId = null;
        String sessionKey = null;
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUserId();
            sessionKey = user.getSessionKey();
        }
        RankCourseRequester.getInstance().requestColumnCourses(userId, sessionKey, columnId, offset, offset
                + 20, dataCallback, type);
    }

    /**
     * 显示列表
     * @param list
     */
    private void showCourses(List<Course> list) {
        adapter.setCourses(list);
        adapter.notifyDataSetChanged();
    }

    public void onEvent(CourseEvent event) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                // Marks only the first course whose id matches the event's course; with courses
                // null the event is ignored.
                if (courses.get(i).getId().equals(event.getCourse().getId())) {
                    courses.get(i).setIsMyCourse(Boolean.valueOf(true));
                    break;
                }
            }
        }
    }

    /**
     * 没有数据时加载
     */
    private void loadIfEmpty() {
        if (courses == null) {
            loadCourses(REFRESH_TYPE);
        }
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter() {
        if (courses != null) {
            showCourses(courses);
        }
    }

    @Override
    protected void onRetry() {
        // Without a network connection the retry does nothing.
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingView();
            loadIfEmpty();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses INITIAL_TYPE, so the request starts at offset 0 and the callback
        // replaces the list.
        loadCourses(INITIAL_TYPE);
    }

    @Override
    public void onLoadMore() {
        Logger.debug("BoutiqueCourseListActivity", " load more");
        loadCourses(LOAD_MORE_TYPE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 启动当前页面
     * @param context
     * @param columnId
     */
    public static void start(Context context, String columnId, String columnTitle) {
        Intent intent = new Intent(context, BoutiqueColumnActivity.class);
        intent.putExtra("column_id", columnId);
        intent.putExtra("column_title", columnTitle);
        context.startActivity(intent);
    }

    /**
     * A page of column courses: a first load or pull-to-refresh replaces the list, a load-more page
     * is appended. Loading more is offered while full pages of 20 come back.
     */
    static class ColumnDataCallback implements BaseApi.ApiCallback<List<Course>> {
        private final BoutiqueColumnActivity activity;

        ColumnDataCallback(BoutiqueColumnActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Course> result, Object type) {
            // A load-more result is appended only when a list exists; any other result, including
            // a load-more that arrives with courses null, replaces the list with a fresh copy.
            if (LOAD_MORE_TYPE.equals(type) && activity.courses != null) {
                activity.courses.addAll(result);
                activity.listView.stopLoadMore();
            } else {
                activity.courses = new ArrayList<Course>(result);
                activity.listView.stopRefresh();
            }
            // Example: a page of 20 keeps load-more on; a page of 7 turns it off.
            activity.listView.setPullLoadEnable(result.size() >= 20);
            activity.refreshAdapter();
            activity.updateEmptyState();
        }

        @Override
        public void onError(Exception e, Object type) {
            Logger.error("BoutiqueCourseListActivity", "column courses failed: " + e);
            // A failed load-more keeps the current list and puts the list view into its load-more
            // failed state.
            if (LOAD_MORE_TYPE.equals(type)) {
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
