/*
 * Shows the course search results for one query and pages through them. onCreate and onNewIntent
 * both pass the launching intent to handleIntent, which reads the query, shows the loading view,
 * posts a search event, asks SearchApi for the first page, syncs the action bar search box and
 * saves the query to recent suggestions. Each page comes back through ResultCallback, which
 * replaces or extends the shared courses list, enables loading more only after a full page and
 * switches to one of four mutually exclusive views. The query, courses list and list adapters are
 * fields shared by the activity and its nested listeners.
 */
package cn.welsadex.course.control.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.listview.grid.GridRowAdapter;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索在线课出结果页面
 */
public class SearchOnlineCourseResultActivity extends BaseActivity implements XListView.OnXListViewListener {

    /**
     * Wraps adapter so the grid list can lay the courses out in rows; ResultCallback notifies it
     * after each page.
     */
    GridRowAdapter gridAdapter;

    /**
     * Only one of these three and hintView is visible at a time, because each show method sets all
     * four. dataView is the same object as listView.
     */
    private View loadingView, failedView, dataView;

    private View hintView;

    private TextView hintText;

    /**
     * The listview
     */
    GridListView listView;

    CourseGridAdapter adapter;

    /**
     * The recent suggestions helper, for saving the search history.
     */
    private SearchRecentSuggestions recentSuggestions;

    /**
     * The search action view in menu, which for show typing view or set the current search query.
     */
    SearchView searchView;

    /**
     * The current search query
     */
    String query;

    /**
     * Null until the first successful page; ResultCallback replaces it on a fresh search and
     * appends to it on load more.
     */
    List<Course> courses = null;

    /**
     * Passed through SearchApi as the request mode and compared by reference with == and !=, so
     * only these exact Float objects select load-more behaviour; an equal but separate Float value
     * counts as a fresh load.
     */
    static final Float MODE_INITIAL = 0.1f, MODE_REFRESH = 1.1f, MODE_LOAD_MORE = 2.1f;

    /**
     * Order matters: the query is parsed before startSearch uses it, and the search box is updated
     * afterwards so it shows the same query. If the intent has no search action, the previous
     * query is searched again.
     */
    private void handleIntent(Intent queryIntent) {
        parseQuery(queryIntent);

        startSearch();

        updateSearchQuery();

        // 保存本次搜索记录
        recentSuggestions.saveRecentQuery(query,null);

    }

    /**
     * Called from onCreateOptionsMenu, after handleIntent has set the first query, so it fills the
     * box directly. Expanding the view with setIconified(false) and then clearing focus shows the
     * query without focusing the text field.
     */
    private void setupSearchView(Menu menu) {
        Logger.debug("SearchOnlineCourseResultActivity", "setup search view");

        MenuItem searchItem = menu.findItem(R.id.action_websearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        searchView.clearFocus();


        // The searchable configuration of this activity makes queries submitted from the box come
        // to this activity as search intents.
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(new ComponentName(this,SearchOnlineCourseResultActivity.class));

        searchView.setSearchableInfo(info);
        // false only fills in the text; submitting here would start another search.
        searchView.setQuery(query,false);

        // The inner text field is looked up by id to recolour its text and its suggestion
        // drop-down; if it is not found, the box keeps its default look.
        EditText view  = (EditText) searchView.findViewById(R.id.search_src_text);
        if (view!=null){
            view.setTextColor(getResources().getColor(R.color.common_text_deep_gray));
            if (view instanceof SearchView.SearchAutoComplete)
            ((SearchView.SearchAutoComplete)view).setDropDownBackgroundResource(R.drawable.abc_popup_background_mtrl_mult_modify);

        }

    }

    /**
     * mode decides whether results restart from the first page or continue after the loaded
     * courses; results arrive later in resultCallback along with the same mode.
     */
    final void loadCourses(final String query, Float mode) {

        // offset is a page index, not an item count: 40 loaded courses give 2, 45 give 2 as well.
        // No loaded list, or any mode other than load more, starts at 0.
        final int offset = (courses == null || mode != MODE_LOAD_MORE ? 0 : (courses.size() / 20));
        // The fourth argument is an item position: with 45 courses loaded, load more asks from
        // item 40. Initial and refresh modes ask from 0.
        SearchApi.getInstance().searchCourses(query, "normal", -1, offset * 20, resultCallback, mode);

    }

    /**
     * Parse query
     *
     * @param queryIntent the intent contain the query
     */
    private void parseQuery(Intent queryIntent) {
        // A null intent clears the query, while a non-search action leaves the previous query in
        // place.
        if (queryIntent == null) {
            query = null;
        } else {
            String action = queryIntent.getAction();
            if (Intent.ACTION_SEARCH.equals(action)) {
                query = queryIntent.getStringExtra(SearchManager.QUERY);
            }
        }
    }

    private void initViews() {
        listView = (GridListView) findViewById(R.id.listview);

        // Both pull gestures start disabled; ResultCallback turns load more on once a full page
        // arrives, and refresh stays off, which is why onRefresh is empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        listView.setRequestColumns(1);

        adapter = new CourseGridAdapter(this,5);

        gridAdapter = new GridRowAdapter(listView,adapter);

        listView.setAdapter(gridAdapter);

        hintView = findViewById(R.id.search_load_hint_view);

        hintText = (TextView) findViewById(R.id.content_hint_text);

        loadingView = findViewById(R.id.loading_view);

        failedView = findViewById(R.id.load_failed_view);

        dataView = listView;

        // The hint view serves here only as the no-result message.
        hintText.setText(getString(R.string.no_search_result));


        // Tapping the failure view reruns the whole first-page search, including posting the
        // search event.
        failedView.setOnClickListener(new RetryClickListener(this));

    }

    /**
     * Created with the field initialisers, before onCreate runs, and reused for every request.
     */
    private BaseApi.ApiCallback<List<Course>> resultCallback = new ResultCallback(this);

    /**
     * Shown when a successful response leaves the course list empty.
     */
    final void showHintView(){
        Logger.debug("SearchOnlineCourseResultActivity","show hint content view");

        loadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.VISIBLE);
    }

    final void showDataView() {
        Logger.debug("SearchOnlineCourseResultActivity", "show data view");

        loadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
    }

    final void showFailedView() {
        Logger.debug("SearchOnlineCourseResultActivity", "show failed view");

        loadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.INVISIBLE);

    }

    final void showLoadingView() {
        Logger.debug("SearchOnlineCourseResultActivity", "show loading view");

        loadingView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.shaow_icon);

        actionBar.setIcon(drawable);

    }

    /**
     * searchView is null until the options menu has been created; in that case setupSearchView
     * sets the query itself.
     */
    private void updateSearchQuery(){
        if (searchView != null){
            searchView.setQuery(query,false);
        }
    }

    /**
     * Also called by RetryClickListener. The loading view comes first, so earlier results or the
     * failure view are hidden while the request runs.
     */
    private void startSearch(){

        showLoadingView();


        // 进行搜索
        EventBus.getDefault().post(new CourseEvents.SearchEvent(query));

        loadCourses(query, MODE_INITIAL);
    }

    /**
     * Empty because pull to refresh is disabled in initViews.
     */
    @Override
    public void onRefresh() {}

    @Override
    protected String getStatisticTag() {
        return "SearchOnlineCourseResultActivity";
    }

    /**
     * Called by the list when its load-more footer triggers; it continues after the courses
     * already loaded.
     */
    @Override
    public void onLoadMore() {
        loadCourses(query,MODE_LOAD_MORE);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_result_activity);

        initActionBar();
        initViews();

        // Uses the same authority and mode as the provider, so saved queries land in the history
        // it serves.
        recentSuggestions = new SearchRecentSuggestions(this,
                SearchOnlineCourseHistoryProvider.AUTHORITY, SearchOnlineCourseHistoryProvider.MODE);

        // Runs the search for the launching intent; later search intents arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_activity, menu);

        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch (item.getItemId()) {
            // The up button closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }

        return done;
    }
    /**
     * Tapping the failed view searches the current query again.
     */
    static class RetryClickListener implements View.OnClickListener {
        private final SearchOnlineCourseResultActivity activity;

        RetryClickListener(SearchOnlineCourseResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startSearch();
        }
    }

    /**
     * Shows a page of results: a first page replaces the list, a MODE_LOAD_MORE page is appended. Loading more is
     * offered while full pages of 20 come back.
     */
    static class ResultCallback implements BaseApi.ApiCallback<List<Course>> {
        private final SearchOnlineCourseResultActivity activity;

        ResultCallback(SearchOnlineCourseResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Course> result, Object mode) {
            // A load-more page that arrives with no earlier list is treated as a fresh first page.
            if (mode == MODE_LOAD_MORE && activity.courses != null) {
                activity.courses.addAll(result);
            } else {
                activity.courses = new ArrayList<Course>(result);
            }
            activity.listView.stopLoadMore();
            // Example: a page of 20 keeps load more on, and a page of 13 turns it off, so the list
            // stops asking once results run short.
            activity.listView.setPullLoadEnable(result.size() >= 20);
            activity.adapter.setCourses(activity.courses);
            activity.gridAdapter.notifyDataSetChanged();
            // Checks the whole list, not this page, so an empty load-more page still shows the
            // courses already loaded.
            if (activity.courses.isEmpty()) {
                activity.showHintView();
            } else {
                activity.showDataView();
            }
        }

        @Override
        public void onError(Exception e, Object mode) {
            Logger.error("SearchOnlineCourseResultActivity", "search failed: " + e);
            activity.listView.stopLoadMore();
            // A failed load-more only stops the footer and keeps the shown courses; a failure in
            // any other mode shows the failure view.
            if (mode != MODE_LOAD_MORE) {
                activity.showFailedView();
            }
        }
    }
}
