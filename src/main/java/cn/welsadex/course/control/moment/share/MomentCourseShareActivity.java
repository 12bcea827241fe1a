/*
 * Lets the user pick a course to attach to a moment and returns it to the calling activity as a
 * DBCommentCourse in the "selected" extra. Without a moment id the screen opens straight into an
 * editable search bar. With one, it first shows a HotCourseShareFragment and keeps the search
 * field read-only until tapped. A search sends the trimmed keyword through SearchApi, and
 * searchCallback places the results in a SearchCourseShareFragment. showSearchFragment and
 * showCourseList hide one of the two fragments and show the other in the same content frame. The
 * searchMode and courseListShown flags track which state the screen is in.
 */
package cn.welsadex.course.control.moment.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.toolbar.titlebar.LTextRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.course.utils.statistics.ViewAnimationHelper;

import java.util.ArrayList;
import java.util.List;

public class MomentCourseShareActivity extends SwipeBackBaseActivity implements View.OnClickListener, FragmentHost {

    private static final String TAG = MomentCourseShareActivity.class.getSimpleName();

    /**
     * Starts this screen for a result; momentId may be null, which makes the screen open directly
     * in search mode.
     */
    public static void launch(Activity activity, int requestCode, String momentId) {
        Intent intent = new Intent(activity, MomentCourseShareActivity.class);
        intent.putExtra("moment_id", momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    private FragmentManager fragmentManager;

    private LTextRTextTitle titleBar;
    // views for search bar
    private View searchBar;
    private View searchFrame;
    private View searchBack;
    private EditText searchEdit;
    private View clearButton;
    private View loadingView;
    private View searchIcon;

    /**
     * True while the title bar is slid away and the search field accepts typing; enterSearchMode
     * and exitSearchMode check it so each transition runs only once.
     */
    private boolean searchMode = false;
    private String momentId;

    /**
     * Holds the hot-course fragment shown when no search results are displayed, despite its name.
     */
    private HotCourseShareFragment searchFragment;
    private SearchCourseShareFragment courseListFragment;
    /**
     * Means the results fragment has been added to the frame, not that it is visible; it stays
     * true while the fragment is hidden.
     */
    private boolean courseListShown = false;

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    private void applyFadeAnimation(FragmentTransaction transaction) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves search mode when a moment id exists; without one, search mode is the
        // starting state, so back cancels and closes the screen.
        if (searchMode && !TextUtils.isEmpty(momentId)) {
            exitSearchMode();
        } else {
            setCancelResult();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_course_share_activity);

        // momentId must be read before the branch below and before any text change reaches the
        // watcher, because both decide their behaviour from it.
        readMomentId();
        initViews();

        fragmentManager = getSupportFragmentManager();

        // An empty id enters search mode at once. Otherwise the field is made non-focusable and
        // the keyboard hidden, so the hot list appears first.
        if (TextUtils.isEmpty(momentId)) {
            enterSearchMode();
        } else {
            showSearchFragment();
            searchEdit.setFocusable(false);
            searchEdit.setFocusableInTouchMode(false);
            KeyboardUtils.hideSoftInput(this, searchEdit);
        }
    }

    private void setCancelResult() {
        setResult(Activity.RESULT_CANCELED);
    }

    private void readMomentId() {
        momentId = getIntent().getStringExtra("moment_id");
    }

    // init views here
    private void initViews() {
        titleBar = (LTextRTextTitle) findViewById(R.id.title_bar);
        // The title bar's left text acts as back, which cancels the result unless search mode is
        // active.
        titleBar.getLeftText().setOnClickListener(this);

        searchBar = findViewById(R.id.search_bar);
        searchFrame = searchBar.findViewById(R.id.search_frame);
        searchBack = searchBar.findViewById(R.id.search_back);
        searchEdit = (EditText) searchBar.findViewById(R.id.search_text);
        clearButton = searchBar.findViewById(R.id.search_clear_image);
        loadingView = searchBar.findViewById(R.id.search_loading_progressbar);
        searchIcon = searchBar.findViewById(R.id.search_image);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, runs a search and is reported as
                // handled.
                doSearch();
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    // Clearing the text, whether by typing or the clear button, brings back the
                    // hot list, but only when a moment id exists.
                    if (!TextUtils.isEmpty(momentId)) {
                        showSearchFragment();
                    }
                }
            }
        });
        // Keeps the real key listener in the view's tag and removes it, so the field ignores
        // typing until enterSearchMode puts it back.
        searchEdit.setTag(searchEdit.getKeyListener());
        searchEdit.setKeyListener(null);

        searchEdit.setOnClickListener(this);
        searchBack.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    private void enterSearchMode() {
        if (!searchMode) {
            searchMode = true;
            ViewAnimationHelper.slideOutTop(this, titleBar);
            searchEdit.setKeyListener((KeyListener) searchEdit.getTag());
            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchIcon.setVisibility(View.VISIBLE);
            searchBack.setVisibility(View.VISIBLE);

            // In search mode the search frame spans the full width. exitSearchMode restores equal
            // left and right margins from a dimension resource.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            searchFrame.setLayoutParams(params);

            // The soft keyboard is requested 500 ms after the focus request rather than at once.
            searchEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtils.showSoftInput2(searchEdit.getContext(), searchEdit);
                }
            }, 500);
        }
    }

    private void exitSearchMode() {
        // The guard matters here: running this while already out of search mode would store the
        // null key listener in the tag and lose the real one.
        if (searchMode) {
            searchMode = false;
            ViewAnimationHelper.slideInTop(this, titleBar);
            // Clearing the text also fires the watcher, which shows the hot list again when a
            // moment id exists.
            searchEdit.setText(null);
            searchEdit.setTag(searchEdit.getKeyListener());
            searchEdit.setKeyListener(null);
            KeyboardUtils.hideKeyboard(this);
            searchIcon.setVisibility(View.GONE);
            searchBack.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.moment_course_share_search_padding_left);
            params.rightMargin = params.leftMargin;
            searchFrame.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getLeftText()) {
            onBackPressed();
        } else if (v == searchBar || v == searchEdit) {
            enterSearchMode();
        } else if (v == clearButton) {
            searchEdit.setText(null);
        } else if (v == searchBack) {
            onBackPressed();
        } else if (v == searchIcon) {
            doSearch();
        }
    }

    private void doSearch() {
        // A keyword of only spaces trims to empty and gets the "search_not_empty" toast instead of
        // a request.
        String keyword = searchEdit.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(getApplication(), R.string.search_not_empty);
        } else if (NetworkUtil.checkNetworkAndShowToast(this)) {
            clearButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // The keyword is passed as the request tag and comes back to the callback, so the
            // results fragment is labelled with the keyword actually searched.
            SearchApi.getInstance().searchCourses(keyword, "normal", 3, 0, searchCallback, keyword);
        }
    }

    // the request tag is the searched keyword
    private BaseApi.ApiCallback<List<Course>> searchCallback = new BaseApi.ApiCallback() {

        public void handleSearchResult(List<Course> courses, Object tag) {
            loadingView.setVisibility(View.GONE);
            // Puts the clear button back according to the current text, which may have changed
            // while the request ran.
            if (searchEdit.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            String keyword = (String) tag;
            // The first result set builds the fragment with its data. Later searches reuse it
            // through resetSearch, so only one results fragment is ever added.
            if (courseListFragment == null) {
                courseListFragment = SearchCourseShareFragment.newInstance(keyword, 3, (ArrayList<Course>) courses);
                courseListFragment.setMomentId(momentId);
            } else {
                courseListFragment.resetSearch(keyword, (ArrayList<Course>) courses);
            }
            showCourseList();
            KeyboardUtils.hideKeyboard(MomentCourseShareActivity.this);
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            loadingView.setVisibility(View.GONE);
            if (searchEdit.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            ToastUtil.showLongToast(getApplication(), R.string.search_failed);
        }

        @Override
        public void onSuccess(Object to, Object tag) {
            // The untyped result is cast to a course list and handled like a normal result.
            handleSearchResult((List<Course>) to, tag);
        }
    };

    private void showSearchFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The results fragment can only be hidden once it has been added, which courseListShown
        // records.
        if (courseListFragment != null && courseListShown) {
            transaction.hide(courseListFragment);
        }
        if (searchFragment == null) {
            searchFragment = HotCourseShareFragment.newInstance(momentId);
            applyFadeAnimation(transaction);
            transaction.add(R.id.content_frame, searchFragment);
        } else {
            applyFadeAnimation(transaction);
            transaction.show(searchFragment);
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    private void showCourseList() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (searchFragment != null) {
            transaction.hide(searchFragment);
        }
        // If no results fragment exists yet, an empty one is created and added. A fragment already
        // built by handleSearchResult but not yet added is added on the first call, and only shown
        // on later calls.
        if (courseListFragment == null) {
            courseListFragment = new SearchCourseShareFragment();
            courseListFragment.setMomentId(momentId);
            applyFadeAnimation(transaction);
            transaction.add(R.id.content_frame, courseListFragment);
        } else {
            if (!courseListShown) {
                applyFadeAnimation(transaction);
                transaction.add(R.id.content_frame, courseListFragment);
            } else {
                applyFadeAnimation(transaction);
                transaction.show(courseListFragment);
            }
        }
        // Set before committing, so a later showSearchFragment knows it can hide this fragment.
        courseListShown = true;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof HotCourseShareFragment) {
            searchFragment = (HotCourseShareFragment) fragment;
        } else if (fragment instanceof SearchCourseShareFragment) {
            courseListFragment = (SearchCourseShareFragment) fragment;
            courseListShown = true;
        }
    }

    /**
     * Copies only id, title, cover URL and, when an author exists, the author's name into the
     * returned entry, then sets RESULT_OK. The caller receives it in onActivityResult once this
     * activity finishes.
     */
    public void finishWithCourse(Course course) {
        Intent data = new Intent();
        DBCommentCourse dbCourse = new DBCommentCourse();
        dbCourse.setId(course.getId());
        dbCourse.setTitle(course.getTitle());
        dbCourse.setCoverUrl(course.getCoverUrl());
        if (course.getAuthor() != null) {
            dbCourse.setAuthorName(course.getAuthor().getName());
        }
        data.putExtra("selected", dbCourse);
        setResult(Activity.RESULT_OK, data);
    }
}
