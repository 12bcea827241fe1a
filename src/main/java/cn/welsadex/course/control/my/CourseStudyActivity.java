/*
 * Runs a course's study screen: a header with the course cover above a tabbed ViewPager whose
 * pages StudyPagerAdapter supplies, plus a menu for sharing, opening EvaluateActivity and bulk
 * download actions. As the shown page scrolls, onScroll slides the header up, limited by
 * minTranslation. StudyLayoutListener measures that limit after layout, and onPageSelected tells
 * the newly shown page where the header stands. Fragments register through onFragmentAttached,
 * which can run before initViews, so both may create the adapter. EventBus download events refresh
 * which menu items are enabled, and successful shares report credit for the course.
 */
package cn.welsadex.course.control.my;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.helper.ScrollStateHelper;
import cn.welsadex.course.common.compat.ViewTranslation;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.header.HeaderOffsetListener;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.common.widget.toolbar.ToolbarHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.credit.CreditHelper;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.download.task.event.DownloadPausedEvent;
import cn.welsadex.course.control.download.manager.event.DownloadUpdateEvent;
import cn.welsadex.course.control.evaluate.EvaluateActivity;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.events.IntentEvent;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.control.my.adapter.StudyPagerAdapter;
import cn.welsadex.course.control.my.download.DownloadStatus;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.control.share.qq.QqShareHelper;
import cn.welsadex.course.control.share.wechat.WeChatShareHelper;
import cn.welsadex.course.control.share.weibo.WeiboShareHelper;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.ui.ActionBarUtils;
import cn.welsadex.course.utils.ui.ActivityHelper;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import de.greenrobot.event.EventBus;

public class CourseStudyActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, FragmentHost, HeaderOffsetListener,
        IWeiboHandler.Response {

    View headerView;
    View titleLayout;

    /**
     * Title layout height minus header height, so zero or negative: the furthest the header may
     * move up. It stays 0 until the first layout pass.
     */
    int minTranslation;
    /**
     * The header's height, which getListScrollY adds once a list is scrolled past its first row.
     */
    int pageOffset;

    /**
     * Puts the Course under "course", the key that onCreate, onNewIntent and onFragmentAttached
     * read.
     */
    public static void start(Context context, Course course) {
        Intent intent = new Intent(context, CourseStudyActivity.class);
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    private ScrollableIndicator indicator;
    private ViewPager viewPager;
    private ImageView coverImage;
    private Course course;
    private Context context;

    /**
     * These stay null until onCreateOptionsMenu runs. updateMenuState checks only startAllItem,
     * because all four are looked up together.
     */
    private MenuItem startAllItem, resumeAllItem, pauseAllItem, deleteAllItem;

    @Override
    protected String getStatisticTag() {
        return "CourseStudyActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    private void setupActionBar() {
        ToolbarHelper.setupToolbar(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // setup icon
            Drawable drawable = getResources().getDrawable(R.drawable.shaow_icon);
            actionBar.setIcon(drawable);
            actionBar.setTitle(" ");
        } else {
            Logger.error("CourseStudyActivity", "actionbar is null");
        }
    }

    StudyPagerAdapter pagerAdapter;

    private void initViews() {
        Logger.info("CourseStudyActivity", " initViews ");
        indicator = (ScrollableIndicator) findViewById(R.id.course_study_indicator);
        viewPager = (ViewPager) findViewById(R.id.course_study_viewpager);
        coverImage = (ImageView) findViewById(R.id.course_study_course_cover_imageview);
        headerView = findViewById(R.id.course_study_header);
        titleLayout = findViewById(R.id.course_study_title_layout);

        // The adapter may already exist, either from onFragmentAttached or from an earlier
        // initViews call through onNewIntent. In that case it is reused, given the current course
        // and reset rather than replaced.
        if (pagerAdapter == null) {
            pagerAdapter = new StudyPagerAdapter(this, getSupportFragmentManager(), course);
            pagerAdapter.setFragmentAddListener(this);
        } else {
            pagerAdapter.setCourse(course);
            pagerAdapter.reset();
        }

        // isNew is a Boolean that may be null, which counts as not new. Tab 3 is badged until the
        // study guide is marked shown in onEvent(IndicatorEvent).
        if (course.isNew() != null && course.isNew() && !GuidePreferences.isStudyGuideShown(context)) {
            indicator.setBadgeView(3);
            indicator.invalidate();
        }

        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(this);

        pagerAdapter.notifyDataSetChanged();

        indicator.refreshTabs();

        // Without a cover URL the image view keeps whatever it showed before.
        if (course.getCoverUrl() != null) {
            int width = ScreenUtils2.getScreenWidth(context);
            // The height is derived from the screen width by AspectRatio.scaleBy9x16, so the cover
            // is sized to the full screen width.
            int height = AspectRatio.scaleBy9x16(width);
            ImageLoader.getInstance().displaySized(course.getCoverUrl(), coverImage, width, height);
        }
        
        // Every initViews call, including the one from onNewIntent, opens the second tab (index
        // 1).
        viewPager.setCurrentItem(1);
    }

    private WeiboShareHelper weiboShare;
    // 分享到微博事件
    private ShareCallback shareCallback = new CourseShareListener(this);

    private void setupWeibo() {
        weiboShare = new WeiboShareHelper(this);
        weiboShare.setShareCallback(shareCallback);
        // Passes this activity as the response handler, so a Weibo result carried by the launching
        // intent reaches onResponse.
        weiboShare.handleWeiboResponse(getIntent(), this);
    }

    private void updateMenuState() {
        // The adapter is read before the null check, so this needs pagerAdapter to exist, as it
        // does after initViews.
        DownloadStatus.MenuState menuState = pagerAdapter.getMenuState();
        if (startAllItem == null) {
            return;
        }

        if (menuState == null) {
            startAllItem.setEnabled(false);
            resumeAllItem.setEnabled(false);
            pauseAllItem.setEnabled(false);
            deleteAllItem.setEnabled(false);
        } else {
            startAllItem.setEnabled(menuState.startEnabled);
            resumeAllItem.setEnabled(menuState.resumeEnabled);
            pauseAllItem.setEnabled(menuState.pauseEnabled);
            deleteAllItem.setEnabled(menuState.deleteEnabled);
        }
    }

    @SuppressLint("InlinedApi")
    @TargetApi(14)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.debug("CourseStudyActivity", "onCreate");

        context = this;

        // Request feature before setContentView
        supportRequestWindowFeature(9);
        setContentView(R.layout.activity_course_study);

        course = getIntent().getParcelableExtra("course");

        // Without a course the screen closes before any views are set up.
        if (course == null) {
            finish();
            return;
        }

        setupActionBar();
        initViews();

        if(AccountManager.getInstance().getCurrentUser() != null) {
            Logger.debug("CourseStudyActivity", " user id is   " + AccountManager.getInstance().getCurrentUser().getUserId()); 
            if(course != null) {
                Logger.debug("CourseStudyActivity", " course id  is " + course.getId());
            }
        }

        // Stays registered and fires on every layout pass, but StudyLayoutListener acts only when
        // its measurements change.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new StudyLayoutListener(this));

        setupWeibo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_course_study, menu);

        startAllItem = menu.findItem(R.id.menu_item_start_all_download);
        resumeAllItem = menu.findItem(R.id.menu_item_resume_all_download);
        pauseAllItem = menu.findItem(R.id.menu_item_pause_all_download);
        deleteAllItem = menu.findItem(R.id.menu_item_delete_all);

        updateMenuState();

        return super.onCreateOptionsMenu(menu);
    }

    public void onEvent(CourseEvents.IndicatorEvent indicatorEvent) {
        // Only new courses carry the badge. Marking the guide shown keeps initViews from adding
        // the badge back later.
        if (indicator != null && course.isNew() != null && course.isNew()) {
            GuidePreferences.markStudyGuideShown(context);
            indicator.removeBadgeView(3);
            indicator.invalidate();
        }
    }

    public void onEvent(IntentEvent loginEvent) {
        // Weibo results can also arrive wrapped in an IntentEvent, and they go through the same
        // handler as the launching intent.
        weiboShare.handleWeiboResponse(loginEvent.getIntent(), this);
    }

    public void onEventMainThread(CourseEvents.DownloadStateEvent courseDownloadEvent) {
        updateMenuState();
    }

    public void onEventMainThread(DownloadUpdateEvent event) {
        updateMenuState();
        // The pages are refreshed after the menu state, so both reflect the same download update.
        pagerAdapter.refresh();
    }

    public void onEventMainThread(DownloadPausedEvent event) {
        String taskName = event.getTask().name;
        String content = getString(R.string.pause_waite_for_wifi);
        // If the task has no name, the string is shown unformatted.
        if (taskName != null) {
            // The format string receives the paused task's name.
            content = String.format(content, taskName);
        }
        ToastUtil.showToast(this, content);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Course c = intent.getParcelableExtra("course");
        // An intent without a course is ignored. With one, the views, menu state and Weibo
        // handling are redone for the new course.
        if (c != null) {
            this.course = c;

            initViews();
            updateMenuState();
            weiboShare.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.share2wechatmoents:
            new WeChatShareHelper(this).shareCourseToMoments(course);
            // The share items break instead of returning, so they fall through and return whatever
            // super.onOptionsItemSelected gives.
            break;
        case R.id.share2wechatfriends:
            new WeChatShareHelper(this).shareCourse(course);
            break;
        case R.id.share2weibo:
            weiboShare.shareCourse(course);
            break;
        case R.id.share2qq:
            new QqShareHelper(this).shareCourse(course);
            break;
        case R.id.share2qzone:
            new QqShareHelper(this).shareCourseToQzone(course);
            break;
        case R.id.menu_info:
            Intent intent = new Intent();
            // Passes the whole Course under "COURSE_ID", the key EvaluateActivity reads.
            intent.putExtra("COURSE_ID", course);
            intent.setClass(this, EvaluateActivity.class);
            this.startActivity(intent);
            return true;
        case R.id.menu_item_start_all_download:
            // The bulk download actions are delegated to the adapter, which also supplies the menu
            // state these items show.
            pagerAdapter.startAllItem();
            return true;
        case R.id.menu_item_resume_all_download:
            pagerAdapter.resumeAllItem();
            return true;
        case R.id.menu_item_pause_all_download:
            pagerAdapter.pauseAllItem();
            return true;
        case R.id.menu_item_delete_all:
            // 删除所有已下载课程
            new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(R.string.dialog_delete_title)
                    .setMessage(R.string.dialog_detail_delete_all)
                    .setNegativeButton(R.string.dialog_cancel)
                    .setPositiveButton(R.string.dialog_confirm)
                    .setListener(new DeleteAllListener(this))
                    .build().show();

            return true;
        case android.R.id.home:
            // Goes up through ActivityHelper and then also closes this screen.
            ActivityHelper.navigateUp(this);
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Fragments restored during super.onCreate attach before onCreate reads the course, so the
        // course is read here directly from the intent.
        if (course == null) {
            course = getIntent().getParcelableExtra("course");
        }
        if (pagerAdapter == null) {
            pagerAdapter = new StudyPagerAdapter(this, getSupportFragmentManager(), course);
            pagerAdapter.setFragmentAddListener(this);
        }

        pagerAdapter.addFragment(fragment);
    }

    @Override
    public void setHeaderOffset(int offset, int headerTranslation) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        SparseArrayCompat<HeaderOffsetListener> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return;
        }
        // headerOffset is the header's visible height. Example: a height of 600 and a translation
        // of -200 give an offset of 400 and a translation of -200.
        HeaderOffsetListener listener = fragments.valueAt(position);
        if (listener != null) {
            int headerOffset = (int) (headerView.getHeight() + ViewTranslation.getTranslationY(headerView));
            int headerTranslation = (int) ViewTranslation.getTranslationY(headerView);
            listener.setHeaderOffset(headerOffset, headerTranslation);
        }
    }

    public int getListScrollY(AbsListView listView) {
        int scrollY = 0;
        View c = listView.getChildAt(0);
        // An empty list counts as unscrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        if (listView instanceof XListView) {
            // For an XListView, the first visible position is counted one lower.
            firstVisiblePosition = firstVisiblePosition - 1;
        }
        int top = c.getTop();
        if (firstVisiblePosition >= 1) {
            scrollY = pageOffset;
        }

        // Example: pageOffset 600, first visible position 3, top -50 and row height 100 give 600 +
        // 50 + 300 = 950. At position 0 with top -30, the result is 30.
        scrollY = scrollY - top + firstVisiblePosition * c.getHeight();
        return scrollY;
    }

    public int getActionBarHeight() {
        return ActionBarUtils.getHeight(this);
    }

    @Override
    public void onScroll(View view, int position) {
        // Only the page currently shown may move the header, and ScrollStateHelper can switch
        // header scrolling off entirely.
        if (!ScrollStateHelper.isHeaderScrollEnabled() || viewPager.getCurrentItem() != position) {
            return;
        }
        int scrollY = 0;
        if (view instanceof AbsListView) {
            scrollY = getListScrollY((AbsListView) view);
            // The header follows the scroll upward but stops at minTranslation. Example: with
            // minTranslation -450, a scrollY of 100 gives -100 and a scrollY of 950 gives -450.
            int headerTranslation = Math.max(-scrollY, minTranslation);
            ViewTranslation.setTranslationY(headerView, headerTranslation);
        } else if (view instanceof NotifyingScrollView) {
            // Views other than lists and NotifyingScrollView leave the header where it is.
            scrollY = view.getScrollY();
            int headerTranslation = Math.max(-scrollY, minTranslation);
            ViewTranslation.setTranslationY(headerView, headerTranslation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
        case 0:
            // 分享成功奖励
            if(course != null) {
                CreditHelper.reportCredit(course.getId());
            }
            break;
        // Other Weibo result codes earn no credit.
        default:
            break;
        }
    }

    /**
     * A share that succeeded earns the course's share credit, as a Weibo response does in
     * onResponse.
     */
    static class CourseShareListener implements ShareCallback {

        private final CourseStudyActivity activity;

        CourseShareListener(CourseStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            if (activity.course != null) {
                CreditHelper.reportCredit(activity.course.getId());
            }
        }

        @Override
        public void onError(Throwable t) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Once laid out: the header may move up until only the tab strip (title layout) stays, and a
     * list scrolled past its first row counts the header's height above it. The page shown is then
     * told where the header stands.
     */
    static class StudyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final CourseStudyActivity activity;

        StudyLayoutListener(CourseStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            if (activity.headerView == null || activity.titleLayout == null) {
                return;
            }
            // Example: a title layout of 150 and a header of 600 give minTranslation -450 and
            // pageOffset 600.
            int minTranslation = activity.titleLayout.getHeight() - activity.headerView.getHeight();
            int pageOffset = activity.headerView.getHeight();
            if (minTranslation != activity.minTranslation || pageOffset != activity.pageOffset) {
                activity.minTranslation = minTranslation;
                activity.pageOffset = pageOffset;
                // When either value changes, the current page is told the header's position again.
                activity.onPageSelected(activity.viewPager.getCurrentItem());
            }
        }
    }

    /**
     * Deletes the course's download records and tells the download screens the course is gone.
     */
    static class DeleteAllListener extends ConfirmDialog2.ConfirmDialogListener {

        private final CourseStudyActivity activity;

        DeleteAllListener(CourseStudyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPositive(DialogInterface dialog) {
            // Records are deleted for the course shown at confirmation time, and then the event
            // carries the same id.
            CourseDownloadCompat.deleteDownloadRecords(activity, activity.course.getId());
            EventBus.getDefault().post(new CourseEvents.CourseDeleteEvent(activity.course.getId()));
            // The menu is refreshed right away, so the bulk actions reflect the deletion.
            activity.updateMenuState();
        }
    }
}
