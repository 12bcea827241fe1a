/*
 * Shows one lecture of a course inside a fragment and lets the user mark it complete or step to
 * the neighbouring lecture. The lecture comes in the launching intent as a parcel; when that is
 * missing, it is fetched by id through CourseService2 while the loading or failed view is shown.
 * The options menu and the lecture can become ready in either order, so showContent and
 * onCreateOptionsMenu each call updateMenu only when the other's part already exists. Progress
 * changes made here go through reportProgress. In preview mode the menu is not inflated and
 * auto-next events are ignored.
 */
package cn.welsadex.course.control.my.lecture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.event.LectureChangedEvent;
import cn.welsadex.course.control.event.ProgressEvent;
import cn.welsadex.course.control.my.lecture.media.BackNavigable;
import cn.welsadex.course.control.service.CourseService2;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.control.task.LectureSyncTask;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ui.ActivityHelper;
import de.greenrobot.event.EventBus;

public class LectureStudyActivity extends BaseActivity implements FragmentHost{

    /**
     * Set only by the startById variants, and used by loadLecture when the intent carried no
     * lecture parcel.
     */
    private String lectureId;
    /**
     * The three menu items stay null until onCreateOptionsMenu inflates the menu, and for good in
     * preview mode, which is why showContent checks markCompleteItem before calling updateMenu.
     */
    private MenuItem markCompleteItem;
    private MenuItem nextLectureItem;
    private MenuItem lastLectureItem;
    private View failedView;
    private View loadingView;
    /**
     * The lecture on screen; package-visible so LectureLoadCallback can set it, and replaced by
     * gotoNext and gotoPrevious.
     */
    Lecture lecture;

    /**
     * Captured in onFragmentAttached so the back key can be offered to the current lecture
     * fragment first.
     */
    private LectureFragmentBase fragment;

    private boolean isPreview = false;

    private Toolbar toolbar;

    /**
     * Keeps the mark-complete title in step with progress: exactly 1.0 offers "mark studying" and
     * any other value, such as 0.5, offers "mark complete"; the value itself is stored through
     * setRating.
     */
    private void setProgress(float progress) {
        if (progress == 1.0f && markCompleteItem != null) {
            markCompleteItem.setTitle(R.string.lecture_study_mark_studying);
        } else if (markCompleteItem != null) {
            markCompleteItem.setTitle(R.string.lecture_study_mark_complete);
        }

        lecture.setRating(progress);
    }

    /**
     * report progress to the server
     *
     * @param progress   progress to report
     * @param updateType auto or set
     */
    private void reportProgress(float progress, int updateType) {
        // Applied locally first, so the menu and the lecture change even when nobody is signed in.
        setProgress(progress);

        User user = AccountManager.getInstance().getCurrentUser();
        // Without a signed-in user the server update is skipped, but the event and the sync job
        // below still run.
        if (user != null) {
            CourseService2.getInstance().updateLectureProgress(user.getUserId(), user.getToken(), lecture, updateType,
                    getStatisticTag());
        }
        // Broadcasts the changed lecture so other listeners can refresh.
        EventBus.getDefault().post(new LectureChangedEvent(lecture));
        // The sync job is keyed by the lecture's course title.
        JobManagerHolder.getInstance().addJob(new LectureSyncTask(lecture.getCourseTitle()));
    }

    public static void start(Context c, Lecture lecture) {
        Intent intent = new Intent(c, LectureStudyActivity.class);
        // The "lecture" key must match the one readArguments reads.
        intent.putExtra("lecture", lecture);
        c.startActivity(intent);
    }

    public static void startPreview(Context c, Lecture lecture, boolean isPreview) {
        Intent intent = new Intent(c, LectureStudyActivity.class);
        intent.putExtra("lecture", lecture);
        intent.putExtra("is_preview", isPreview);
        c.startActivity(intent);
    }

    /**
     * start lecture activity only with lecture id
     */
    public static void startById(Context context, String lectureId) {
        final Intent intent = new Intent(context, LectureStudyActivity.class);
        // If the local database yields no lecture here, onCreate falls back to fetching it with
        // the "lecture_id" extra.
        intent.putExtra("lecture", CourseDatabaseManager.getInstance(context).getDaoSession().getLectureDao().loadByLectureId(lectureId));
        intent.putExtra("lecture_id", lectureId);
        context.startActivity(intent);
    }

    /**
     * start lecture activity only with lecture id
     */
    public static void startByIdPreview(Context context, String lectureId, boolean isPreview) {
        final Intent intent = new Intent(context, LectureStudyActivity.class);
        intent.putExtra("lecture", CourseDatabaseManager.getInstance(context).getDaoSession().getLectureDao().loadByLectureId(lectureId));
        intent.putExtra("lecture_id", lectureId);
        intent.putExtra("is_preview", isPreview);
        context.startActivity(intent);
    }

    /**
     * show lecture
     */
    private void showLecture(Lecture lecture) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so moving to another lecture swaps out the previous fragment;
        // the factory picks the fragment type from the lecture and the preview flag.
        ft.replace(R.id.lecture_study_assets_container,
                LectureFragmentFactory.newFragment(lecture, isPreview));
        ft.commit();
    }

    private void readArguments() {
        Intent intent = getIntent();
        // Preview defaults to false when the extra is absent, as with start and startById.
        isPreview = intent.getBooleanExtra("is_preview", false);
        lecture = intent.getParcelableExtra("lecture");
        lectureId = intent.getStringExtra("lecture_id");
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A single space keeps the toolbar from showing a title.
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));

        toolbar.setNavigationIcon(R.drawable.md_back_white);
        toolbar.setNavigationOnClickListener(new ToolbarNavListener(this));
    }

    /**
     * load lecture by its id
     */
    final void loadLecture() {
        // The answer arrives in LectureLoadCallback, which shows the content or the failed view;
        // LoadFailedClickListener calls this again for a retry.
        CourseService2.getInstance().fetchLecture(lectureId, new LectureLoadCallback(this), getStatisticTag());
    }

    final void showContent() {
        // The menu may not be inflated yet; onCreateOptionsMenu calls updateMenu itself once it
        // is.
        if (markCompleteItem != null) {
            updateMenu();
        }
        showLecture(lecture);
    }

    final void showLoading() {
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    final void showFailed() {
        loadingView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
    }

    final void hideStatus() {
        loadingView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getStatisticTag() {
        // Tag passed to the service calls made from this screen.
        return "LectureStudyActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    private void gotoPrevious() {
        // getLikeCount() is used as the lecture's index within its course, so a lecture at index 4
        // looks up index 3; when nothing is found the current lecture stays and nothing changes.
        Lecture lecture = CourseDatabaseManager.getInstance(this).getDaoSession().getLectureDao()
                .loadByCourseAndIndex(this.lecture.getCourseTitle(), this.lecture.getLikeCount() - 1);
        if (lecture != null) {
            this.lecture = lecture;
            showLecture(lecture);
            // Refreshes the arrows and title for the newly shown lecture.
            updateMenu();
        }
    }

    private void gotoNext() {
        Lecture lecture = CourseDatabaseManager.getInstance(this).getDaoSession().getLectureDao()
                .loadByCourseAndIndex(this.lecture.getCourseTitle(), this.lecture.getLikeCount() + 1);
        if (lecture != null) {
            this.lecture = lecture;
            showLecture(lecture);
            updateMenu();
        }
    }
    /**
     * Requires the three menu items. A null rating counts as 0, so the title offers "mark
     * complete". The previous and next items are shown only when the database holds a lecture at
     * index -1 or +1 in the same course, so the first lecture hides the previous item.
     */
    private void updateMenu() {
        markCompleteItem.setVisible(true);
        float rating = lecture.getRating() == null ? 0 : lecture.getRating();
        if (rating == 1.0f) {
            markCompleteItem.setTitle(R.string.lecture_study_mark_studying);
        } else {
            markCompleteItem.setTitle(R.string.lecture_study_mark_complete);
        }

        LectureDao lectureDao = CourseDatabaseManager.getInstance(this).getDaoSession().getLectureDao();
        Lecture last = lectureDao.loadByCourseAndIndex(lecture.getCourseTitle(), lecture.getLikeCount() - 1);
        Lecture next = lectureDao.loadByCourseAndIndex(lecture.getCourseTitle(), lecture.getLikeCount() + 1);

        if (last == null) {
            lastLectureItem.setVisible(false);
        } else {
            lastLectureItem.setVisible(true);
        }

        if (next == null) {
            nextLectureItem.setVisible(false);
        } else {
            nextLectureItem.setVisible(true);
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Other fragment types are ignored, leaving the back-key handling bound to the last
        // lecture fragment.
        if (fragment instanceof LectureFragmentBase) {
            this.fragment = (LectureFragmentBase) fragment;
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before initToolbar and the status views are looked up.
        setContentView(R.layout.activity_lecture_study);
        initToolbar();

        readArguments();

        loadingView = findViewById(R.id.loading_view);
        failedView = findViewById(R.id.load_failed_view);
        failedView.setOnClickListener(new LoadFailedClickListener(this));

        // A lecture from the intent is shown at once; otherwise the loading view stays up until
        // the fetch completes.
        if (lecture != null) {
            hideStatus();
            showContent();
        } else {
            showLoading();
            loadLecture();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // check preview or not
        if (isPreview) {
            // Returning without inflating leaves all three items null, so updateMenu is never
            // reached in preview.
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.menu_lecture_study, menu);
        markCompleteItem = menu.findItem(R.id.menu_item_lecture_study_mark_complete);
        nextLectureItem = menu.findItem(R.id.menu_item_lecture_study_next_lecture);
        lastLectureItem = menu.findItem(R.id.menu_item_lecture_study_last_lecture);
        // While the lecture is still loading, updateMenu waits for LectureLoadCallback's call to
        // showContent.
        if (lecture != null) {
            updateMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only updates the title and the stored value from the event's lecture; nothing is sent to the
     * server here.
     */
    public void onEvent(ProgressEvent event) {
        setProgress(event.getLecture().getRating());
    }

    /**
     * Skipped in preview or when auto-play-next is off in settings; otherwise moves on, which does
     * nothing after the last lecture.
     */
    public void onEvent(CourseEvents.AutoNextEvent event) {
        if (isPreview) {
            return;
        }

        if (!SettingsStore.isAutoPlayNextEnabled(this)) {
            return;
        }

        AnalyticsHelper.onEvent(this, "event_auto_next_lecture");
        gotoNext();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered first to a BackNavigable fragment that wants to intercept it, then to
        // the fragment's own back handling; either one consumes the key by returning true, and
        // otherwise the default behaviour runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if (fragment != null && fragment instanceof BackNavigable) {
                if (((BackNavigable) fragment).shouldInterceptBack()) {
                    ((BackNavigable) fragment).interceptBack();
                    return true;
                }
            }

            if (fragment != null && fragment.canHandleBack()) {
                fragment.handleBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles: a rating of exactly 1.0 is reported back to 0.5, while anything else, null
            // included, is reported as 1.0. Update type 1 marks the change as set by the user,
            // unlike the 0 that ArticleLectureFragment sends while reading.
            case R.id.menu_item_lecture_study_mark_complete:
                if (lecture.getRating() != null && lecture.getRating() == 1.0f) {
                    if (lecture.getRating() == 1.0f) {
                        reportProgress(0.5f, 1);
                    }
                } else {
                    AnalyticsHelper.onEvent(this, "event_force_mark_course_complete");
                    reportProgress(1.0f, 1);
                }
                break;
            case android.R.id.home:
                // Navigates up to the parent and then closes this screen.
                ActivityHelper.navigateUp(this);
                finish();
                break;
            case R.id.menu_item_lecture_study_next_lecture:
                AnalyticsHelper.onEvent(this, "event_menu_next_lecture");
                gotoNext();
                break;
            case R.id.menu_item_lecture_study_last_lecture:
                AnalyticsHelper.onEvent(this, "event_menu_last_lecture");
                gotoPrevious();
                break;
        }
        // Reached for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The lecture fetched by its id: shown, or the failed view.
     */
    static class LectureLoadCallback implements BaseApi.ApiCallback<Lecture> {
        private final LectureStudyActivity activity;

        LectureLoadCallback(LectureStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Lecture result, Object context) {
            // A response that arrives after the activity is destroyed is dropped, so no views are
            // touched.
            if (activity.hasDestroyed()) {
                return;
            }
            // A null result is treated like an error.
            if (result == null) {
                activity.showFailed();
                return;
            }
            // Must be set before showContent, which reads the field.
            activity.lecture = result;
            activity.hideStatus();
            activity.showContent();
        }

        @Override
        public void onError(Exception e, Object context) {
            if (!activity.hasDestroyed()) {
                activity.showFailed();
            }
        }
    }

    /**
     * A tap on the failed view fetches the lecture again.
     */
    static class LoadFailedClickListener implements View.OnClickListener {
        private final LectureStudyActivity activity;

        LoadFailedClickListener(LectureStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showLoading();
            activity.loadLecture();
        }
    }

    /**
     * The toolbar's back arrow closes the screen.
     */
    static class ToolbarNavListener implements View.OnClickListener {
        private final LectureStudyActivity activity;

        ToolbarNavListener(LectureStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
