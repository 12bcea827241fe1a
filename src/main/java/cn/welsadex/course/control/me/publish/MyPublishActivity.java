/*
 * Shows the signed-in user's own published courses in a pull-to-refresh list, or a login prompt
 * when nobody is signed in. onCreate builds the views and, when logged in, starts the first load.
 * onRefresh, onLoadMore and onRetry each call loadData with one of three float flags. The shared
 * dataCallback reads that flag back to decide whether to replace or extend the items field, which
 * indicator to stop and which view to show. Login and logout events reset items to null so the
 * next load starts from scratch, while other events patch single rows through the adapter.
 */
package cn.welsadex.course.control.me.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.course.CourseListAdapter;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import java.util.List;

/**
 * @category 我的发布界面
 */
public class MyPublishActivity extends LoadBaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private static final String TAG = "MyPublishActivity";
    /**
     * Request flags passed to the API as the state object and compared back in dataCallback:
     * LOAD_VALUE marks a first or retried load, PULL_VALUE a pull-to-refresh and PUSH_VALUE a
     * load-more; the code only tests them for equality.
     */
    private static final float LOAD_VALUE = 0.1f;
    private static final float PULL_VALUE = 0.2F;
    private static final float PUSH_VALUE = 0.3F;
    private LImageRTextTitle titleBar;
    private XListView listView;
    /**
     * Courses held so far; null means nothing has been loaded for the current user, which
     * loadIfEmpty takes as its cue to load and loadData treats as offset zero.
     */
    private List<CourseItem> items = null;
    private CourseListAdapter adapter;
    private View noContentView;
    private ImageView noContentImageView;
    private TextView noContentTextView;
    private View notLoginView;
    private View loginView;
    private View notLoginContentView;

    /**
     * 回调
     */
    private BaseApi.ApiCallback<List<CourseItem>> dataCallback = new BaseApi.ApiCallback<List<CourseItem>>() {
        @Override
        public void onSuccess(List<CourseItem> data, Object state) {

            //状态：上拉加载、下拉刷新、只是加载
            float state_flag = (float) state;
            Logger.debug(TAG, " onSuccess" + state_flag + "  size:" + data.size());
            //填充数据作者信息
            if (isLoggedIn()) {
                // Each item gets a fresh author built from the current account and is marked as
                // not a repost, so every row shows the user's own name and avatar.
                for (CourseItem item : data) {
                    BaseUser baseUser = new BaseUser();
                    baseUser.setId(AccountManager.getInstance().getUserId());
                    baseUser.setName(AccountManager.getInstance().getCurrentUser().getName());
                    baseUser.setAvatarUrl(AccountManager.getInstance().getCurrentUser().getAvatarUrl());
                    baseUser.setIsProvider(AccountManager.getInstance().getCurrentUser().getmIsProvider());
                    item.setAuthor(baseUser);
                    item.setIsRepost(false);
                }
                // A full page is 20 rows: 20 returned rows keep load-more enabled, while 7 mean
                // the end was reached and load-more is switched off below.
                boolean hasMoreData = (data.size() == 20);
                // First loads and refreshes replace the list with the returned page; a load-more
                // (PUSH_VALUE) appends to the rows already held.
                if (state_flag == LOAD_VALUE || state_flag == PULL_VALUE) {
                    if (items != null) {
                        items.clear();
                    }
                    items = data;
                } else {
                    items.addAll(data);
                }
                updateList(items);
                if (state_flag == PUSH_VALUE) {
                    listView.stopLoadMore();
                } else if (state_flag == PULL_VALUE) {
                    listView.stopRefresh();
                }
                listView.setPullLoadEnable(hasMoreData);
                // Only the initial or retried load swaps the loading view for the list; refresh
                // and load-more run while the list is already visible.
                if (state_flag == LOAD_VALUE) {
                    showDataView();
                }
                // The no-content hint sits in a list header, so it is shown or hidden after every
                // successful page instead of replacing the list.
                if (items.isEmpty()) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.GONE);
                }
            } else {
                // The user logged out while the request ran: the page is dropped, items stay as
                // they were, and only the matching indicator is stopped.
                if (state_flag == PUSH_VALUE) {
                    listView.stopLoadMore();
                } else if (state_flag == PULL_VALUE) {
                    listView.stopRefresh();
                }
            }
        }

        // The refresh header is stopped whatever the flag; a failed load-more also shows the
        // footer's failure state, and a failed first load shows the failed view.
        @Override
        public void onError(Exception e, Object state) {
            e.printStackTrace();
            Float state_flag = (Float) state;
            //状态：上拉加载、下拉刷新、只是加载
            listView.stopRefresh();
            if (state_flag == PUSH_VALUE) {
                listView.showLoadMoreFailed();
            } else if (state_flag == LOAD_VALUE) {
                showFailedView();
            }
        }
    };


    /**
     * Puts the loading view back and repeats the first load through loadData with LOAD_VALUE.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadData(LOAD_VALUE);
    }

    /**
     * 加载数据
     */
    private void loadData(float state) {
        // The offset is the number of rows held, except on refresh or before anything is loaded,
        // where it stays 0.
        int start = 0;
        if (items != null && state != PULL_VALUE) {
            start = items.size();
        }
        // Example: with 40 rows held, a load-more sends start 40 and count 60; a refresh sends
        // start 0 and count 20.
        int count = 20 + start;
        CourseApi2.getInstance().getUserCourses(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), start, count, dataCallback, state);
    }


    @Override
    public void onRefresh() {
        Logger.debug(TAG, " onRefresh");
        loadData(PULL_VALUE);
    }

    @Override
    public void onLoadMore() {
        Logger.debug(TAG, " load more");
        loadData(PUSH_VALUE);
    }

    /**
     * @category 启动Activity
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyPublishActivity.class);
        context.startActivity(intent);
    }


    /**
     * @category 更新列表显示
     */
    private void updateList(List<CourseItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化无数据显示View
     */
    private void initNoContentView() {
        // Inflated against listView with attachToRoot false, so it gets the list's layout params
        // but is attached only once, as a header below.
        View view = LayoutInflater.from(this).inflate(R.layout.view_homepage_no_content_hint,
                listView, false);
        noContentView = view.findViewById(R.id.no_content_hint_view);
        noContentImageView = (ImageView) view
                .findViewById(R.id.no_content_hint_imageview);
        noContentTextView = (TextView) view
                .findViewById(R.id.no_content_hint_textview);

        noContentImageView.setImageResource(R.drawable.icon_smile);
        noContentTextView.setText(R.string.no_content);
        ViewMarginUtils.setMargins(noContentView, 0,
                getResources().getDimensionPixelSize(R.dimen.no_content_margin_top), 0, 0);

        // The header starts hidden; onSuccess shows it when a load leaves the list empty.
        listView.addHeaderView(view);
        noContentView.setVisibility(View.GONE);
        noContentView.setOnClickListener(this);
    }

    /**
     * 显示登录界面
     */
    private void showLoginView() {
        loginView.setVisibility(View.VISIBLE);
        notLoginView.setVisibility(View.GONE);
    }

    /**
     * 显示未登陆状态界面
     */
    private void showNotLoginView() {
        loginView.setVisibility(View.GONE);
        notLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * 是否已登录
     */
    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @Override
    protected String getStatisticTag() {
        return "MyPublishActivity";
    }

    /**
     * Title设置
     */
    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes the page, and the not-logged-in area opens the login screen.
        if (view == titleBar.getBackView()) {
            finish();
        } else if (view == notLoginContentView) {
            LoginActivity.start((Context) this);
        }
    }

    /**
     * 当前状态有数据，则是重新加载成功
     */
    private void reloadIfHasData() {
        if (items != null) {
            showDataView();
        }
    }

    /**
     * 本地无数据加载
     */
    private void loadIfEmpty() {
        // Fetches only when nothing is held, so an activity that already has rows is not reloaded
        // here.
        if (items == null) {
            loadData(LOAD_VALUE);
        }
    }

    /**
     * 登录状态有数据，则刷新
     */
    private void refreshIfHasData() {
        if (items != null) {
            updateList(items);
        }
    }

    /**
     * listView must be assigned before initNoContentView and the adapter setup, because both use
     * it. Load-more starts disabled until a full page of 20 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initTitleBar();
        notLoginView = findViewById(R.id.not_login);
        loginView = findViewById(R.id.login_view);
        notLoginContentView = findViewById(R.id.not_login_content);
        notLoginContentView.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.listview);
        bindViews();
        setDataView(listView);
        initNoContentView();
        adapter = new CourseListAdapter(this, 12);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Items start null, so loadIfEmpty issues the request; the two calls after it act only if
        // items were already filled by the time it returns.
        if (isLoggedIn()) {
            showLoginView();
            showLoadingView();
            loadIfEmpty();
            refreshIfHasData();
            reloadIfHasData();
        } else {
            showNotLoginView();
        }
        AnalyticsHelper.onEvent(this,"eventID_click_postListPage");
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }


    /**
     * 删除记录
     */
    public void onEvent(CourseEvent event) {
        // The adapter check covers events that arrive before onCreate has created it; the course
        // is removed from the adapter by its id.
        if (event != null && event.getCourse() != null && adapter != null) {
            adapter.removeOwnCourse(event.getCourse().getId());
        }
    }

    /**
     * 删除记录
     */
    public void onEvent(CourseItemEvent event) {
        if (event != null && event.getCourseItem() != null && adapter != null) {
            adapter.removeRepost(event.getCourseItem().getId());
        }
    }

    /**
     * 评论记录
     */
    public void onEvent(Events.ChangeRecord record) {
        if (record != null) {
            adapter.updateCommentCount(record);
        }
    }

    /**
     * 点赞更新
     */
    public void onEvent(Events.ReactionHolder event) {
        // Like and repost counts are updated only while logged in, whereas comment counts above
        // are updated regardless.
        if (event != null && isLoggedIn()) {
            adapter.updateLikeState(event);
        }
    }

    /**
     * 转发记录
     */
    public void onEvent(Events.TitleHolder record) {
        if (record != null && isLoggedIn()) {
            adapter.updateRepostCount(record);
        }
    }


    /**
     * 登录成功
     */
    public void onEventMainThread(UserEvent event) {
        showLoginView();
        showLoadingView();
        // Clearing items first empties the adapter and makes loadIfEmpty fetch the new user's
        // courses in every case.
        items = null;
        updateList(items);
        loadIfEmpty();
    }

    /**
     * 用户登出
     */
    public void onEventMainThread(UserChangeEvent event) {
        showNotLoginView();
        // Dropping the held rows means a later login starts from an empty list and offset zero.
        items = null;
        updateList(items);
    }

}
