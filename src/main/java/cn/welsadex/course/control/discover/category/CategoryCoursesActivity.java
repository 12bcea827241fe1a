/*
 * Shows a course category's courses in swipeable tabs. The first tab lists all courses of the
 * category passed in the intent, and one tab per sub-category follows once the requester answers.
 * onCreate reads the intent, binds the views and asks for the sub-categories. CategoriesCallback
 * fills pageCategories, builds or refreshes CategoryPagerAdapter and switches to the data view, or
 * to the failed view, whose tap repeats the request through RetryClickListener. A double tap on
 * the action bar scrolls the current tab's list back to its top.
 */
package cn.welsadex.course.control.discover.category;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.indicator.PagerSlidingTabStrip;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.request.RankCourseRequester;
import cn.welsadex.course.control.discover.fragment.CategoryAllCoursesFragment;
import cn.welsadex.course.control.discover.fragment.CategoryCourseListFragment;
import cn.welsadex.course.control.search.SearchOnlineCourseResultActivity;
import cn.welsadex.course.domain.entity.category.CategoryEntity;
import cn.welsadex.course.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CategoryCoursesActivity extends BaseActivity {

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;

    FragmentPagerAdapter pagerAdapter;

    CategoryEntity category;
    private View loadingView;
    private View loadFailedView;
    private View dataView;
    /**
     * Index 0 always holds the category from the intent, and later entries are its sub-categories;
     * the size of this list is the tab count the adapter reports.
     */
    public List<CategoryEntity> pageCategories = new ArrayList<CategoryEntity>();
    public List<CategoryEntity> extraCategories = new ArrayList<CategoryEntity>();

    /**
     * The tab selected after sub-categories arrive; it is skipped when out of range, e.g. 3 with
     * only pages 0 to 2.
     */
    int defaultTab = 0;

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_list);
        defaultTab = getIntent().getIntExtra("default_tab", 0);
        // The category must be present: it is used unguarded for the title, the request and
        // analytics below.
        category = getIntent().getParcelableExtra("course_entity");
        pageCategories.add(category);
        loadFailedView = findViewById(R.id.load_failed_view);
        loadingView = findViewById(R.id.loading_view);
        dataView = findViewById(R.id.data_view);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.dialog_viewpager);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(category.getName());

        loadFailedView.setOnClickListener(new RetryClickListener(this));
        // categoriesCallback is a field initializer, so it is already set when onCreate runs; the
        // answer arrives in CategoriesCallback.
        RankCourseRequester.getInstance().requestCategories(category.getId(), categoriesCallback, "CategoryCoursesActivity");

        AnalyticsHelper.onEvent(this, category.getName());

        View viewById = findViewById(R.id.action_bar);
        // Without an action bar view no gesture detection is attached, and the double tap to top
        // is unavailable.
        if (viewById != null) {
            // 给ActionBar加上手势识别
            final GestureDetectorCompat detector = new GestureDetectorCompat(this, gestureListener);
            detector.setOnDoubleTapListener(doubleTapListener);
            viewById.setOnTouchListener(new ActionBarTouchListener(this, detector));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        setupSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_websearch);
        // The menu's search item must carry a support SearchView as its action view, or this cast
        // fails.
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = new ComponentName(this, SearchOnlineCourseResultActivity.class);
        // Submitted queries go to the searchable configuration of
        // SearchOnlineCourseResultActivity.
        SearchableInfo info = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(info);
        // The SearchView's inner text field, found by its id, is recoloured and given a custom
        // dropdown background only when it is present.
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        if (editText != null) {
            editText.setTextColor(getResources().getColor(R.color.common_text_deep_gray));
            if (editText instanceof android.support.v7.widget.SearchView.SearchAutoComplete) {
                ((android.support.v7.widget.SearchView.SearchAutoComplete) editText).setDropDownBackgroundResource(R.drawable.abc_popup_background_mtrl_mult_modify);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes this screen; the item is still passed on to super
                // afterwards.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first successful answer, so there is nothing to refresh
        // before then.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    BaseApi.ApiCallback<List<CategoryEntity>> categoriesCallback = new CategoriesCallback(this);

    final void showLoading() {
        // Each show method leaves one of the three state views visible and hides the other two.
        loadFailedView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    final void showLoadFailed() {
        loadFailedView.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    final void showDataView() {
        loadFailedView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getStatisticTag() {
        return "CategoryCoursesActivity";
    }


    private GestureDetector.OnGestureListener gestureListener = new CourseGestureListener(this);
    private GestureDetector.OnDoubleTapListener doubleTapListener = new CourseDoubleTapListener(this);

    class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page before the sub-categories arrive, then one more per sub-category.
            return pageCategories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 lists all courses of the parent category; every other page lists one
            // sub-category's courses.
            return position == 0 ? CategoryAllCoursesFragment.newInstance(pageCategories.get(position).getId(), 3) : CategoryCourseListFragment.newInstance(pageCategories.get(position).getId(), 3);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 gets the fixed "all" title rather than the category name, which is already in
            // the action bar.
            return position == 0 ? getString(R.string.category_all) : pageCategories.get(position).getName();
        }
    }

    /**
     * A tap on the failed view asks for the sub-categories again.
     */
    static class RetryClickListener implements View.OnClickListener {
        private final CategoryCoursesActivity activity;

        RetryClickListener(CategoryCoursesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The loading state is shown before the request is repeated with the same callback and
            // tag.
            activity.showLoading();
            RankCourseRequester.getInstance().requestCategories(activity.category.getId(), activity.categoriesCallback,
                    "CategoryCoursesActivity");
        }
    }

    /**
     * Hands the action bar's touches to the gesture detector.
     */
    static class ActionBarTouchListener implements View.OnTouchListener {
        private final CategoryCoursesActivity activity;
        private final GestureDetectorCompat detector;

        ActionBarTouchListener(CategoryCoursesActivity activity, GestureDetectorCompat detector) {
            this.activity = activity;
            this.detector = detector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch counts as handled only when the detector reports it as handled.
            return detector.onTouchEvent(event);
        }
    }

    /**
     * The sub-categories become one tab each after the category's own "all" tab.
     */
    static class CategoriesCallback implements BaseApi.ApiCallback<List<CategoryEntity>> {
        private final CategoryCoursesActivity activity;

        CategoriesCallback(CategoryCoursesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<CategoryEntity> result, Object tag) {
            // An answer arriving while the screen closes is dropped so that no views are touched.
            if (activity.isFinishing()) {
                return;
            }
            // page 0 stays the category itself; a repeated answer replaces the tabs after it
            while (activity.pageCategories.size() > 1) {
                activity.pageCategories.remove(activity.pageCategories.size() - 1);
            }
            if (result != null) {
                activity.pageCategories.addAll(result);
            }
            // The first success creates the adapter; later successes, such as after a retry, only
            // tell it that the count changed.
            if (activity.pagerAdapter == null) {
                activity.pagerAdapter = activity.new CategoryPagerAdapter(activity.getSupportFragmentManager());
                activity.viewPager.setAdapter(activity.pagerAdapter);
            } else {
                activity.pagerAdapter.notifyDataSetChanged();
            }
            // The strip is bound again so that it rebuilds its tabs for the new page count.
            activity.tabStrip.setViewPager(activity.viewPager);
            if (activity.defaultTab < activity.pageCategories.size()) {
                activity.viewPager.setCurrentItem(activity.defaultTab);
            }
            // The data view appears even when the result is null or empty, leaving only the "all"
            // tab.
            activity.showDataView();
        }

        @Override
        public void onError(Exception e, Object tag) {
            // The failure is logged even when the screen is finishing; only the view change is
            // skipped then.
            Logger.error("CategoryCoursesActivity", "sub-categories failed: " + e);
            if (!activity.isFinishing()) {
                activity.showLoadFailed();
            }
        }
    }

    /**
     * The action bar's gestures other than the double tap are left to it.
     */
    static class CourseGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final CategoryCoursesActivity activity;

        CourseGestureListener(CategoryCoursesActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * A double tap on the action bar brings the list of the current tab back to its top.
     */
    static class CourseDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        private final CategoryCoursesActivity activity;

        CourseDoubleTapListener(CategoryCoursesActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are not consumed.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + activity.viewPager.getId() + ":" + activity.viewPager.getCurrentItem());
            // The page can be missing before the pager has created it, and its view can be null;
            // both cases end without scrolling.
            AbsListView list = page == null ? null : findList(page.getView());
            if (list != null) {
                // Jumping to position 0 brings the list back to its top.
                list.setSelection(0);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // The event stream within a double tap is not consumed; only onDoubleTap itself acts.
            return false;
        }

        /**
         * Searches depth first in child order, the view itself included, and returns the first
         * list found; a null view yields null.
         */
        private static AbsListView findList(View view) {
            if (view instanceof AbsListView) {
                return (AbsListView) view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    AbsListView list = findList(group.getChildAt(i));
                    if (list != null) {
                        return list;
                    }
                }
            }
            return null;
        }
    }
}
