/*
 * Shows one course's introduction. It reads a course id and an optional source from the intent and
 * loads the course through CourseApi2; CourseLoadCallback stores the result in course and calls
 * bindCourse. bindCourse fills the price bar, the cover, the video player fragment and a pager of
 * three or four tabs. Tab fragments register through onFragmentAttached and report scrolling
 * through onScrollChanged, which slides the shared header up within bounds that
 * GlobalLayoutListener measures. The bottom bar runs onEnrollClick, which routes to login,
 * purchase submission, free enrollment, the study screen or payment, depending on the course's
 * state.
 */
package cn.welsadex.course.control.discover.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.compat.ViewTranslation;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.helper.ScrollStateHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.scroll.ScrollChangeListener;
import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.account.credit.CreditHelper;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.business.ServiceFragment;
import cn.welsadex.course.control.evaluate.EvaluateFragment;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.control.events.IntentEvent;
import cn.welsadex.course.control.event.LoginSuccessEvent;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.control.my.CourseStudyActivity;
import cn.welsadex.course.control.pay.PayActivity;
import cn.welsadex.course.control.player.PlayerListener;
import cn.welsadex.course.control.player.VideoPlayer;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.control.share.qq.QqShareHelper;
import cn.welsadex.course.control.share.wechat.WeChatShareHelper;
import cn.welsadex.course.control.share.weibo.WeiboShareHelper;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FormatUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import de.greenrobot.event.EventBus;

public class CourseIntroduceActivity extends LoadBaseActivity implements ViewPager.OnPageChangeListener, FragmentHost, ScrollChangeListener, PlayerListener, IWeiboHandler.Response {
    /**
     * Boxed Float handed to every loadCourse call as the detail request's ratio argument.
     */
    private static final Float SCROLL_RATIO = 0.1f;
    private static final String LOG_TAG = "CourseIntroduceActivity";
    /**
     * Source passed on to purchase and payment calls; -1 when the intent carries no "source"
     * extra.
     */
    private int source = -1;
    /**
     * 课程ID
     */
    private String courseId;
    /**
     * 课程
     */
    Course course;

    /**
     * Tab strip area that stays on screen when the header is slid fully up; its height sets
     * minScroll.
     */
    View titleLayout;

    /**
     * Header above the pager that slides up by translationY as the current tab scrolls; bindCourse
     * and hideHeader put it back at 0.
     */
    View header;

    /**
     * Cover layer over the player holder, hidden when playback starts and shown again for replay,
     * error or resume.
     */
    View playerReadyView;

    private View playerOverlay;
    private ImageView overlayButton;
    private TextView overlayTipText;
    private ImageView coverImage;

    /**
     * viewpager以及相关fragment
     */
    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private IntroduceFragment introFragment;
    private CatalogFragment catalogFragment;
    private EvaluateFragment evaluateFragment;
    private ServiceFragment serviceFragment;
    /**
     * Tab index (0 to 3) to attached fragment, filled by onFragmentAttached and used by
     * onPageSelected to pass on the header position.
     */
    private SparseArrayCompat<ScrollChangeListener> fragments = new SparseArrayCompat<>();

    /**
     * 网络请求共用的
     */
    private LoadingDialog2 progressDialog;
    private CourseApi2 courseApi;

    /**
     * 导航栏
     */
    private MenuItem shareMenuItem;
    private Toolbar toolbar;
    private ScrollableIndicator indicator;

    /**
     * 底部控件
     */
    private RelativeLayout enrollLayout;
    private TextView bottomEnrollButton;
    private TextView inAppPriceText;//价格
    private TextView originalPriceText;//原价
    /**
     * The player fragment for the current course. It is null when the course has no video URL or
     * after onDestroy.
     */
    VideoPlayer videoPlayer;

    private WeiboShareHelper weiboShare;

    /***
     * 滚动
     */
    int scrollOffset;
    /**
     * Both values are written only by GlobalLayoutListener: scrollOffset is the header's height,
     * and minScroll is the most negative translation the header may take (title height minus
     * header height).
     */
    int minScroll;

    Context context;

    /**
     * The views must be bound before readIntent and loadCourse run, because the load callback
     * writes into them.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_course_introduce );
        context = this;
        header = findViewById( R.id.header );
        titleLayout = findViewById( R.id.course_introduce_title_layout );

        // Re-measures the header on every layout pass so the scroll limits follow its real size.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener( new GlobalLayoutListener( this ) );

        bindViews();
        // Registers the root as the data view, which showDataView and showLoadingView toggle.
        setDataView( findViewById( R.id.course_introduce_root_view ) );
        indicator = (ScrollableIndicator) findViewById( R.id.course_study_indicator );
        viewPager = (ViewPager) findViewById( R.id.course_introduce_viewpager );
        inAppPriceText = (TextView) findViewById( R.id.course_introduce_in_app_price );
        originalPriceText = (TextView) findViewById( R.id.course_introduce_original_price );
        originalPriceText.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG ); //中划线
        enrollLayout = (RelativeLayout) findViewById( R.id.course_introduce_enroll_layout );
        playerReadyView = findViewById( R.id.course_introduce_player_ready_to_playe_view );
        playerOverlay = findViewById( R.id.player_outer_btn_overlay );
        overlayButton = (ImageView) findViewById( R.id.player_outer_overlay_btn_imageview );
        overlayTipText = (TextView) findViewById( R.id.player_outer_overlay_tip_text );
        coverImage = (ImageView) findViewById( R.id.player_outer_overlay_bg_imageview );
        bottomEnrollButton = (TextView) findViewById( R.id.course_introduce_bottom_enroll );
        // Set before any course loads; it does nothing until both a player and a course exist, and
        // showPlayOverlay replaces it.
        overlayButton.setOnClickListener( new OverlayButtonClickListener( this ) );
        courseApi = new CourseApi2();
        initToolbar();
        // courseId must be read here, before loadCourse sends the request that needs it.
        readIntent();
        // Page changes come through the indicator rather than the ViewPager, so onPageSelected
        // fires on tab switches.
        indicator.setOnPageChangeListener( this );
        loadCourse( SCROLL_RATIO );
        initShare();

    }

    /**
     * Only acts once course is set. It is called after each successful load, and again after
     * reload, so every step must tolerate running on a screen that was already bound.
     */
    final void bindCourse() {
        if ( course != null ) {
            //显示header
            ViewTranslation.setTranslationY( header, 0 );
            //设置底部栏
            if ( course.isPurchased() ) {   //购买
                // A bought course keeps the enroll label. onEnrollClick then submits the purchase
                // as an enrollment rather than opening payment.
                bottomEnrollButton.setText( getString( R.string.enroll_course ) );
                originalPriceText.setVisibility( View.INVISIBLE );
                inAppPriceText.setText( getString( R.string.already_bought ) );
            } else if ( course.isEnrolled() ) { //已报名
                bottomEnrollButton.setText( getString( R.string.course_introduce_start_study ) );
                originalPriceText.setVisibility( View.INVISIBLE );
                inAppPriceText.setText( getString( R.string.already_bought ) );
            } else { //未报名
                bottomEnrollButton.setText( getString( R.string.enroll_course ) );
                // Compared as a float, so a price of 0 shows the free label; any other price goes
                // through FormatUtils.formatPrice.
                if ( course.getPrice().floatValue() == 0 ) {
                    inAppPriceText.setText( context.getString( R.string.free ) );
                } else {
                    inAppPriceText.setText( FormatUtils.formatPrice( course.getPrice().floatValue() ) );
                }

                // The struck-through original price appears only when it is non-null, a number,
                // nonzero and above the price. For example, price 99 with original 199 shows both;
                // an original of 99 or 0 hides it.
                if ( course.getOriginalPrice() == null || course.getOriginalPrice().isNaN() || course.getOriginalPrice().floatValue() == 0 || course.getOriginalPrice().floatValue() <= course.getPrice().floatValue() ) {
                    originalPriceText.setVisibility( View.INVISIBLE );
                } else {
                    originalPriceText.setText( FormatUtils.formatPrice( course.getOriginalPrice().floatValue() ) );
                    originalPriceText.setVisibility( View.VISIBLE );//设置原价
                }
            }
            /**设置显示视频信息*/
            int width = ScreenUtils2.getScreenWidth( context );
            // The cover is requested at full screen width and at the height
            // AspectRatio.scaleBy9x16 gives for that width.
            int height = AspectRatio.scaleBy9x16( width );
            Logger.debug( LOG_TAG, ( " mCourse.getCover_url()" + course.getCoverUrl() ) );
            ImageLoader.getInstance().displaySized( course.getCoverUrl(), coverImage, width, height );

            // addPlayer always makes a new VideoPlayer, so any earlier one is removed first and
            // only one sits in the holder. A course without a URL just loses its player.
            if ( course.getVideoUrl() != null ) {
                removePlayer();
                addPlayer();
            } else {
                removePlayer();
            }

            /**设置Pager*/
            if ( pagerAdapter == null ) {
                // First bind: the adapter constructor reads course to choose three or four pages,
                // so it may only be built here, where course is non-null.
                createPagerAdapter();
                viewPager.setAdapter( pagerAdapter );
                indicator.setViewPager( viewPager );
            } else {
                // Later binds reuse the fragments: the page count is recomputed for the new
                // course, which is then pushed into the fragments already created.
                pagerAdapter.updatePageCount();//适应相应的课程
                pagerAdapter.refreshFragments();
            }
            // Needed so the pager picks up a page count that changed between three and four.
            pagerAdapter.notifyDataSetChanged();

            indicator.refreshTabs();
            // hasService returns a Boolean and null counts as no service. The badge marks tab 3
            // until the service guide has been recorded as shown.
            if ( course.hasService() != null && course.hasService() && ( !GuidePreferences.isServiceGuideShown( context ) ) ) { //新手引导
                indicator.setBadgeView( 3 );
                indicator.invalidate();
            }

            // Every bind starts back on the first tab.
            viewPager.setCurrentItem( 0 );
            // Attached only after a course is bound, because onEnrollClick reads course without a
            // null check.
            enrollLayout.setOnClickListener( new EnrollLayoutClickListener( this ) );
        }
    }

    /**
     * Free enrollment with the stored source. With no current user nothing happens and no progress
     * is shown.
     */
    private void enrollCourse() {
        User user = AccountManager.getInstance().getCurrentUser();
        if ( user != null ) {
            showProgress();
            CourseApi2.getInstance().purchaseWithSource( user.getId(), user.getToken(), course.getId(), source, -1, null, new EnrollResultCallback( this ), LOG_TAG );
        }
    }

    /**
     * The CourseEvent also reaches onEvent(CourseEvent), where a screen for the same course id
     * finishes. This screen opens the study screen and finishes anyway.
     */
    final void onEnrollSuccess() {
        /**发布报名成功事件*/
        EventBus.getDefault().post( new CourseEvent( course ) );
        Toast.makeText( context, getString( R.string.enroll_course_success ), Toast.LENGTH_SHORT ).show();
        CourseStudyActivity.start( context, course );
        finish();
    }

    /**
     * 隐藏ActionBar和页面内容
     */
    private void hideHeader() {
        // Resets the slide so the header is not left half hidden when the bars return.
        ViewTranslation.setTranslationY( header, 0 );
        getSupportActionBar().hide();
        viewPager.setVisibility( View.GONE );
        enrollLayout.setVisibility( View.GONE );
    }

    /**
     * One dialog is created lazily and reused for every request; onRestoreInstanceState drops it
     * so a new one is built.
     */
    private void showProgress() {
        if ( progressDialog == null ) {
            progressDialog = new LoadingDialog2( context, null, R.string.loading, true, false, null );
        }
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog exists or it is already closed, as onDestroy and both API
     * callbacks do.
     */
    final void hideProgress() {
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }

    }

    /**
     * One Weibo helper is kept for the activity's lifetime, because incoming intents and events
     * must reach the same instance that started the share.
     */
    private void initShare() {
        weiboShare = new WeiboShareHelper( this );
        weiboShare.setShareCallback( shareListener );
    }

    /**
     * Shows the ready layer with the play button. It replaces whatever click listener the overlay
     * button had.
     */
    private void showPlayOverlay() {
        playerOverlay.setVisibility( View.VISIBLE );
        playerReadyView.setVisibility( View.VISIBLE );
        overlayTipText.setText( R.string.player_play );
        overlayButton.setBackgroundResource( R.drawable.player_play_big_selector );
        overlayButton.setOnClickListener( new OverlayPlayClickListener( this ) );

    }

    /**
     * A null context or id makes this return silently without starting anything.
     */
    public static void start( Context context, String courseId ) {
        if ( context == null || courseId == null ) {
            return;
        }
        Intent intent = new Intent( context, CourseIntroduceActivity.class );
        // Starting an activity from a context outside any activity task needs
        // FLAG_ACTIVITY_NEW_TASK. Only Activity contexts are left without it.
        if ( !( context instanceof Activity ) ) {
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        // Key read back by readIntent and onNewIntent.
        intent.putExtra( "course_id", courseId );
        context.startActivity( intent );
    }

    /**
     * 添加渠道号
     */
    public static void start( Context context, String courseId, int source ) {
        // Same rules as the two-argument start, plus the source extra that later purchase and
        // payment calls carry.
        if ( context == null || courseId == null ) {
            return;
        }
        Intent intent = new Intent( context, CourseIntroduceActivity.class );
        if ( !( context instanceof Activity ) ) {
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        intent.putExtra( "course_id", courseId );
        intent.putExtra( "source", source );
        context.startActivity( intent );
    }

    /**
     * 加载数据
     */
    private void loadCourse( Float ratio ) {
        // The device UUID from AppUtils goes with the id. The result arrives in courseListener, a
        // field set at construction so it exists before onCreate calls this.
        CourseApi2.getInstance().getCourseDetail( courseId, AppUtils.getUuid( context ), courseListener, ratio );
    }

    /**
     * 获取数据
     */
    private BaseApi.ApiCallback<Course> courseListener = new CourseLoadCallback( this );

    private void readIntent() {
        courseId = getIntent().getStringExtra( "course_id" );
        // -1 when absent, the same default as the field.
        source = getIntent().getIntExtra( "source", -1 );

    }

    /**
     * Pages by index: 0 detail, 1 catalog, 2 evaluate, 3 service. Fragments live in the activity's
     * fields, not in the adapter.
     */
    class IntroPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Context context;
        /**
         * 3 or 4, depending on whether the outer course has a service; recomputed through
         * updatePageCount.
         */
        private int pageCount = 0;

        public IntroPagerAdapter( Context context, FragmentManager fm ) {
            super( fm );
            this.context = context;
            // All four titles are prepared even when only three pages show, so getPageTitle is
            // safe for any index below pageCount.
            initTitles( context );
            updatePageCount();
        }

        private void initTitles( Context context ) {
            titles = new String[4];
            titles[0] = context.getString( R.string.detail );
            titles[1] = context.getString( R.string.catalog );
            titles[2] = context.getString( R.string.evaluate );
            titles[3] = context.getString( R.string.service );
        }

        /**
         * Reads the activity's course, which must be non-null at construction and on every later
         * call.
         */
        public void updatePageCount() {
            if ( course.hasService() != null && course.hasService() ) {
                pageCount = 4;
            } else {
                pageCount = 3;
            }
        }

        /**
         * The page indexes passed along match the tab positions that onFragmentAttached uses.
         */
        public void refreshFragments() {
            if ( introFragment != null ) {
                introFragment.updateCourse( course, true, 0 );
            }
            if ( catalogFragment != null ) {
                catalogFragment.updateCourse( course, 1 );
            }
            if ( evaluateFragment != null ) {
                evaluateFragment.updateCourse( course, true, 2 );
            }
            if ( serviceFragment != null ) {
                // A service fragment left over from an earlier course with service is not updated
                // when the new course has none, because that page is no longer counted.
                if ( pageCount == 4 ) {
                    serviceFragment.updateCourse( course, 3, true );
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Called by FragmentPagerAdapter only for pages it has not created yet. The null check
         * keeps a fragment that onFragmentAttached already restored.
         */
        @Override
        public Fragment getItem( int position ) {
            ScrollFragment fragment;
            switch ( position ) {
                case 0:
                    // Fragments are cached in activity fields and reused. onFragmentAttached also
                    // fills these fields when the fragment manager re-creates pages itself.
                    if ( introFragment == null ) {
                        introFragment = IntroduceFragment.newInstance( course, true, position );
                    }
                    fragment = introFragment;
                    break;
                case 1:
                    if ( catalogFragment == null ) {
                        catalogFragment = CatalogFragment.newInstance( course, position );
                    }
                    fragment = catalogFragment;
                    break;
                case 2:
                    if ( evaluateFragment == null ) {
                        evaluateFragment = EvaluateFragment.newInstance( course, true, position );
                    }
                    fragment = evaluateFragment;
                    break;
                case 3:
                    if ( serviceFragment == null ) {
                        serviceFragment = ServiceFragment.newInstance( course, position, true );
                    }
                    fragment = serviceFragment;
                    break;
                // Any position outside 0 to 3 is logged and returns null; getCount never exceeds
                // 4.
                default:
                    Logger.error( LOG_TAG, "fragment error" );
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return titles[position];
        }
    }

    /**
     * Uses the support fragment manager, the same one that addPlayer and removePlayer use for the
     * player fragment.
     */
    private void createPagerAdapter() {
        pagerAdapter = new IntroPagerAdapter( this, getSupportFragmentManager() );
    }

    /****
     * 报名以及开始学习
     */
    final void onEnrollClick() {
        // Checks run in order: network, login, bought, enrolled, free, paid. The first that
        // matches decides, so a bought course never reaches the payment screen.
        if ( !NetworkUtil.isNetworkAvailable( context ) ) {
            ToastUtil.showToast( context, context.getString( R.string.no_network_retry ), Toast.LENGTH_SHORT );
        } else if ( !AccountManager.getInstance().isLoggedIn() ) {
            startActivity( new Intent( this, LoginActivity.class ) );
        } else if ( course.isPurchased() ) { //购买
            // Uses submitPurchase on courseApi, not purchaseWithSource, and its callback has the
            // same success handling as a free enrollment.
            requestEnroll();
        } else if ( course.isEnrolled() ) { //已报名
            CourseStudyActivity.start( context, course );
            finish();
        } else if ( course.getPrice().floatValue() == 0 ) {  //免费报名
            // A price of exactly 0 enrolls directly, with no payment screen.
            enrollCourse();
        } else {
            // The source is passed so the payment keeps the channel this screen was opened from.
            PayActivity.start( context, course, source );
        }
    }

    /**
     * Skipped while finishing, so no fragment transaction runs on a closing activity.
     */
    private void addPlayer() {
        if ( !isFinishing() ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            videoPlayer = new VideoPlayer();
            ft.add( R.id.course_introduce_player_holder, videoPlayer, null );
            // Allowing state loss means a bind that lands after onSaveInstanceState still adds the
            // player.
            ft.commitAllowingStateLoss();
            // The listener is attached right after commit; onPause detaches it and onResume
            // attaches it again.
            videoPlayer.attachListener( this );
            // Landscape at bind time goes straight to full screen, matching onConfigurationChanged
            // hiding the header for videos.
            if ( !ScreenUtils2.isPortrait( this ) ) {
                videoPlayer.enterFullScreen();
            }
            showPlayOverlay();
        }
    }

    private void removePlayer() {
        // The overlay is hidden even when there is no player to remove; addPlayer shows it again
        // through showPlayOverlay.
        playerOverlay.setVisibility( View.GONE );
        if ( videoPlayer != null && !isFinishing() ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove( videoPlayer );
            ft.commitAllowingStateLoss();
            // Cleared so later checks (back key, resume, overlay clicks) treat the screen as
            // having no player.
            videoPlayer = null;
        }
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById( R.id.toolbar );
        // A single space keeps the toolbar from showing a title.
        toolbar.setTitle( " " );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setElevation( getResources().getDimension( R.dimen.actionbar_shadow ) );
        toolbar.setNavigationIcon( R.drawable.md_back_white );
        toolbar.setNavigationOnClickListener( new ToolbarBackListener( this ) );
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected void onRetry() {
        // Without a network this returns with nothing shown or loaded; reload does not make this
        // check.
        if ( NetworkUtil.isNetworkAvailable( this ) ) {
            showLoadingView();
            loadCourse( SCROLL_RATIO );
        }
    }

    private void reload() {
        showLoadingView();
        loadCourse( SCROLL_RATIO );
    }

    @Override
    protected void showDataView() { //显示页面
        super.showDataView();
        // The data view fades in each time it is shown, and the share item is shown only here.
        dataView.startAnimation( AnimationUtils.loadAnimation( this, android.R.anim.fade_in ) );
        if ( shareMenuItem != null ) {
            shareMenuItem.setVisible( true );
        }
    }

    @Override
    protected void showLoadingView() { //隐藏页面
        super.showLoadingView();
        if ( shareMenuItem != null ) {
            shareMenuItem.setVisible( false );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_course_introduce, menu );
        shareMenuItem = menu.findItem( R.id.menu_item_share );
        // The share item stays hidden until a course is loaded. showDataView and showLoadingView
        // toggle it afterwards.
        if ( course == null ) {
            shareMenuItem.setVisible( false );
        }

        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Estimates the list's scroll distance. It counts rows above the first child at that child's
     * height, adds the hidden part of the first child, and adds scrollOffset once past the first
     * row. For example, with header 600, first position 3, top -40 and row height 200, the result
     * is 600 + 40 + 600 = 1240.
     */
    public int getScrollOffset( AbsListView listView ) {
        int result = 0;
        View view = listView.getChildAt( 0 );
        if ( null != view ) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            // An XListView's positions are counted one lower, so its first adapter row acts as
            // position 0.
            if ( listView instanceof XListView ) {
                firstVisiblePos -= 1;
            }
            int top = view.getTop();
            // Only when the first row has scrolled out is the full header height counted; before
            // that the exact pixel offset below is used.
            result += firstVisiblePos >= 1 ? scrollOffset : 0;
            // At position 0 with a top of -100, this gives 100, so the header moves up exactly 100
            // pixels.
            result += -top + firstVisiblePos * view.getHeight();
        }
        return result;
    }

    @Override
    protected String getStatisticTag() {
        return LOG_TAG;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Nothing to adjust here; the header offset is pushed to fragments in onPageSelected.
     */
    @Override
    public void onHeaderOffsetChanged( int headerBottom, int headerTranslation ) {
    }

    public int getDisplayHeight() {
        return ScreenUtils2.getScreenHeight( this );
    }

    /**
     * 隐藏title,ActionBar
     */
    @Override
    public void hideHeaderBar() {
        // Also resets the header slide and hides the pager and bottom bar, not only the action
        // bar.
        hideHeader();
    }

    /**
     * Undoes hideHeader's bars and pager, but leaves the header translation as it is.
     */
    @Override
    public void showHeaderBar() {
        getSupportActionBar().show();
        viewPager.setVisibility( View.VISIBLE );
        enrollLayout.setVisibility( View.VISIBLE );
    }

    @Override
    public void stopPlayerIfPlaying() {
        /**控制视频播放*/
        if ( videoPlayer != null && videoPlayer.isFullScreen() ) {
            // Only leaves full screen and restores the action bar when the player is in full
            // screen; playback itself is not touched here.
            videoPlayer.exitFullScreen();
            final ActionBar actionBar = getSupportActionBar();
            if ( actionBar != null ) {
                actionBar.show();
            }
        }
    }

    /**
     * Uses the replay icon and a listener that restarts from the beginning. The outer overlay's
     * visibility is left as it was.
     */
    @Override
    public void showReplayOverlay() {
        playerReadyView.setVisibility( View.VISIBLE );
        overlayTipText.setText( R.string.player_replay );
        overlayButton.setBackgroundResource( R.drawable.player_replay );
        overlayButton.setOnClickListener( new OverlayReplayClickListener( this ) );
    }

    /**
     * The retry listener adds nothing to the plain play listener, so the same URL is simply played
     * again.
     */
    @Override
    public void showErrorOverlay() {
        playerReadyView.setVisibility( View.VISIBLE );
        overlayButton.setBackgroundResource( R.drawable.player_replay );
        overlayTipText.setText( R.string.welsadex_do_not_know_why_try_again );
        overlayButton.setOnClickListener( new OverlayRetryClickListener( this ) );
    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onPlayerError() {

    }

    /**
     * Home finishes and consumes the event. Share items fall through to super after starting their
     * share, and only Weibo uses the kept helper.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                // Returning true stops super from handling home as well.
                finish();
                return true;
            case R.id.share2wechatmoents:
                new WeChatShareHelper( this ).shareCourseToMoments( course );
                break;
            case R.id.share2wechatfriends:
                new WeChatShareHelper( this ).shareCourse( course );
                break;
            case R.id.share2weibo:
                // Goes through weiboShare so its result comes back to shareListener or to
                // onResponse.
                weiboShare.shareCourse( course );
                break;
            case R.id.share2qq:
                new QqShareHelper( this ).shareCourse( course );
                break;
            case R.id.share2qzone:
                new QqShareHelper( this ).shareCourseToQzone( course );
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            // Rotating to landscape hides the bars only for a course with a non-empty video URL;
            // portrait changes do nothing here.
            if ( course != null && course.getVideoUrl() != null && !"".equals( course.getVideoUrl() ) ) {
                hideHeader();
            }
        }
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            if ( KeyEvent.KEYCODE_BACK == keyCode ) {
                if ( videoPlayer == null ) {
                    return super.onKeyDown( keyCode, event );
                }
                // Back leaves full screen first and consumes the key; a second back then goes to
                // super.
                if ( videoPlayer != null && videoPlayer.isFullScreen() ) {
                    videoPlayer.exitFullScreen();
                    return true;
                }
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * fragment接口回调
     */

    @Override
    public void onFragmentAttached( Fragment fragment ) {
        // Runs for fragments made by getItem and for those the fragment manager re-creates. It
        // refills the fields and the scroll listener map so both paths behave alike.
        if ( fragment instanceof IntroduceFragment ) {
            introFragment = (IntroduceFragment) fragment;
            fragments.put( 0, introFragment );
            introFragment.setScrollChangeListener( this );
        } else if ( fragment instanceof CatalogFragment ) {
            catalogFragment = (CatalogFragment) fragment;
            fragments.put( 1, catalogFragment );
            catalogFragment.setScrollChangeListener( this );
        } else if ( fragment instanceof EvaluateFragment ) {
            evaluateFragment = (EvaluateFragment) fragment;
            fragments.put( 2, evaluateFragment );
            evaluateFragment.setScrollChangeListener( this );
        } else if ( fragment instanceof ServiceFragment ) {
            serviceFragment = (ServiceFragment) fragment;
            fragments.put( 3, serviceFragment );
            serviceFragment.setScrollChangeListener( this );
        }

    }

    /**
     * Events from a page other than the current one are ignored, so only the visible tab moves the
     * header.
     */
    @Override
    public void onScrollChanged( View view, int position ) {
        // A global switch in ScrollStateHelper can freeze the header at its position.
        if ( !ScrollStateHelper.isHeaderScrollEnabled() ) {
            return;
        }
        if ( viewPager.getCurrentItem() == position ) {
            if ( view instanceof AbsListView ) {
                int scroll = getScrollOffset( (AbsListView) view );
                // The translation is clamped to minScroll. For example, with title 120 and header
                // 600, minScroll is -480, so a scroll of 1240 stops the header at -480 and the tab
                // strip stays visible.
                ViewTranslation.setTranslationY( header, Math.max( -scroll, minScroll ) );
            } else if ( view instanceof NotifyingScrollView ) {
                // For a NotifyingScrollView its scrollY is used directly, with the same clamp.
                ViewTranslation.setTranslationY( header, Math.max( -view.getScrollY(), minScroll ) );
            }
        }
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
    }

    @Override
    public void onPageSelected( int position ) {
        if ( fragments != null && fragments.get( position ) != null ) {
            // Sends the header's visible bottom and its translation to the new page. For example,
            // height 600 and translation -200 give headerBottom 400 and translation -200.
            fragments.get( position ).onHeaderOffsetChanged( (int) ( header.getHeight() + ViewTranslation.getTranslationY( header ) ),
                    (int) ViewTranslation.getTranslationY( header ) );
        }
    }

    @Override
    public void onPageScrollStateChanged( int state ) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( videoPlayer != null ) {
            videoPlayer.attachListener( this );
        }
        // When returning to the screen, a course with video shows the cover layer again, so
        // playback resumes only through an overlay click.
        if ( course != null && course.getVideoUrl() != null ) {
            playerReadyView.setVisibility( View.VISIBLE );
        }

    }

    /**
     * Detached here and reattached in onResume, so the player does not call back into a paused
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ( videoPlayer != null ) {
            videoPlayer.detachListener( this );
        }
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // Dropped so showProgress builds a new dialog for the restored activity instead of reusing
        // an old one.
        progressDialog = null;
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before super.onDestroy so it is not left attached to a destroyed
        // window.
        hideProgress();
        videoPlayer = null;
        super.onDestroy();
    }

    /**
     * 处理事件总线
     */

    public void onEvent( CourseEvent event ) {
        Logger.info( LOG_TAG, " on event course" );
        // Any screen showing the same course id finishes when a CourseEvent arrives, including the
        // one onEnrollSuccess posts.
        if ( event.getCourse().getId().equals( course.getId() ) ) {
            finish();
        }
    }

    /**
     * 立即报名点击
     */
    public void onEvent( CourseEvents.EnrollClickEvent event ) {
        // Enroll clicks raised elsewhere take the same path as the bottom bar.
        onEnrollClick();
    }

    /**
     * 移除服务页的新手引导标记
     */
    public void onEvent( CourseEvents.GuideEvent event ) {
        // Acts only when the course has a service tab: it records the guide as shown and removes
        // the badge on tab 3 that bindCourse added.
        if ( indicator != null && course.hasService() != null && course.hasService() ) {
            GuidePreferences.setServiceGuideShown( context );
            indicator.removeBadgeView( 3 );
            indicator.invalidate();
        }
    }

    /**
     * 登录成功事件
     */
    public void onEvent( LoginSuccessEvent event ) {
        // Loads the course again behind the loading view after login.
        reload();
    }

    /**
     * 微博分享登录
     */
    public void onEvent( IntentEvent event ) {
        // Passes this activity as the response handler, so Weibo results arrive in onResponse.
        weiboShare.handleWeiboResponse( event.getIntent(), this );
    }

    /**
     * 请求购买
     */
    private void requestEnroll() {
        // The progress dialog stays up until EnrollRequestCallback's success or error hides it.
        showProgress();
        User user = AccountManager.getInstance().getCurrentUser();
        // Reads the user without a null check; onEnrollClick reaches this only after isLoggedIn
        // passes.
        courseApi.submitPurchase( user.getId(), user.getToken(), course.getId(), null, new EnrollRequestCallback( this ), null );
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // A new course id replaces the current one and reloads; an intent without one only goes to
        // Weibo handling.
        String newCourseId = intent.getStringExtra( "course_id" );
        if ( newCourseId != null ) {
            courseId = newCourseId;
            // The source resets to -1 when the new intent has none, so no earlier channel is
            // carried over.
            source = intent.getIntExtra( "source", -1 );
            reload();
        }
        // Runs for every new intent, so a Weibo share result that returns by intent is handled
        // here.
        weiboShare.handleWeiboResponse( intent, this );
    }

    @Override
    public void onResponse( BaseResponse response ) {
        switch ( response.errCode ) {
            // Only error code 0 earns credit, and only once a course is loaded; every other code
            // is ignored.
            case 0: // 分享成功
                if ( course != null ) {
                    CreditHelper.reportCredit( course.getId() );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialized at construction, before onCreate calls initShare, so the helper receives a
     * non-null callback.
     */
    private ShareCallback shareListener = new IntroShareListener(this);

    /**
     * Once laid out: the header may move up until only the tab strip (title layout) stays, and a
     * list scrolled past its first row counts the header's height above it. The page shown is then
     * told where the header stands.
     */
    static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final CourseIntroduceActivity activity;

        GlobalLayoutListener( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            if ( activity.header == null || activity.titleLayout == null || activity.viewPager == null ) {
                return;
            }
            // With title 120 and header 600: minScroll is -480 and scrollOffset is 600.
            int minScroll = activity.titleLayout.getHeight() - activity.header.getHeight();
            int scrollOffset = activity.header.getHeight();
            // Pushes the header position to the current page only when a size changed, not on
            // every layout pass.
            if ( minScroll != activity.minScroll || scrollOffset != activity.scrollOffset ) {
                activity.minScroll = minScroll;
                activity.scrollOffset = scrollOffset;
                activity.onPageSelected( activity.viewPager.getCurrentItem() );
            }
        }
    }

    /**
     * Plays the course's introduction video in the player and takes the overlay away.
     */
    static class OverlayPlayClickListener implements View.OnClickListener {
        final CourseIntroduceActivity activity;

        OverlayPlayClickListener( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onClick( View v ) {
            // Nothing happens without both a player and a loaded course.
            if ( activity.videoPlayer == null || activity.course == null ) {
                return;
            }
            // The cover layer is hidden before playback so the video shows.
            activity.playerReadyView.setVisibility( View.GONE );
            activity.videoPlayer.playUrl( activity.course.getVideoUrl() );
        }
    }

    /** The overlay button before a course has loaded: plays once a player is there. */
    static class OverlayButtonClickListener extends OverlayPlayClickListener {
        /**
         * Adds nothing, so it acts exactly like the play listener.
         */
        OverlayButtonClickListener( CourseIntroduceActivity activity ) {
            super( activity );
        }
    }

    /** Plays the video again from its start. */
    static class OverlayReplayClickListener extends OverlayPlayClickListener {
        OverlayReplayClickListener( CourseIntroduceActivity activity ) {
            super( activity );
        }

        @Override
        public void onClick( View v ) {
            if ( activity.videoPlayer != null ) {
                // The flag is set before super.onClick calls playUrl, so the restart applies to
                // that play.
                activity.videoPlayer.setStartFromBeginning( true );
            }
            super.onClick( v );
        }
    }

    /** Tries the video again after an error. */
    static class OverlayRetryClickListener extends OverlayPlayClickListener {
        OverlayRetryClickListener( CourseIntroduceActivity activity ) {
            super( activity );
        }
    }

    /**
     * Set by bindCourse only after a course exists, and routes the bottom bar to onEnrollClick.
     */
    static class EnrollLayoutClickListener implements View.OnClickListener {
        private final CourseIntroduceActivity activity;

        EnrollLayoutClickListener( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onClick( View v ) {
            activity.onEnrollClick();
        }
    }

    static class ToolbarBackListener implements View.OnClickListener {
        private final CourseIntroduceActivity activity;

        ToolbarBackListener( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onClick( View v ) {
            // Same result as the home item in onOptionsItemSelected.
            activity.finish();
        }
    }

    /**
     * The answer to a free enrollment: on success the course is announced and studied.
     */
    static class EnrollResultCallback implements BaseApi.ApiCallback<String> {
        private final CourseIntroduceActivity activity;

        EnrollResultCallback( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onSuccess( String result, Object context ) {
            // The dialog is hidden before onEnrollSuccess finishes the activity.
            activity.hideProgress();
            activity.onEnrollSuccess();
        }

        @Override
        public void onError( Exception e, Object context ) {
            activity.hideProgress();
            // On failure the screen stays open, so the user can tap enroll again.
            ToastUtil.showToast( activity, activity.getString( R.string.enroll_course_failed ), Toast.LENGTH_SHORT );
        }
    }

    /** The answer to enrolling in a course already bought; handled as a free enrollment. */
    static class EnrollRequestCallback extends EnrollResultCallback {
        /**
         * Shares the free-enrollment success path, so a bought course also posts CourseEvent and
         * opens the study screen.
         */
        EnrollRequestCallback( CourseIntroduceActivity activity ) {
            super( activity );
        }
    }

    /**
     * The loaded course is shown (with its share item); a failed load shows the retry view.
     */
    static class CourseLoadCallback implements BaseApi.ApiCallback<Course> {
        private final CourseIntroduceActivity activity;

        CourseLoadCallback( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        @Override
        public void onSuccess( Course result, Object context ) {
            // A result arriving after finish is dropped without touching views.
            if ( activity.isFinishing() ) {
                return;
            }
            // Set before showDataView and bindCourse, because both rely on course being non-null.
            activity.course = result;
            activity.showDataView();
            activity.bindCourse();
        }

        @Override
        public void onError( Exception e, Object context ) {
            Logger.error( LOG_TAG, "course load failed " + e );
            // The failure is logged even when finishing, but the failed view is shown only on a
            // live screen; onRetry then reloads.
            if ( !activity.isFinishing() ) {
                activity.showFailedView();
            }
        }
    }

    /**
     * A share that succeeded earns the course's share credit, as a Weibo response does in
     * onResponse.
     */
    static class IntroShareListener implements ShareCallback {
        private final CourseIntroduceActivity activity;

        IntroShareListener( CourseIntroduceActivity activity ) {
            this.activity = activity;
        }

        /**
         * Reports credit only once a course is loaded.
         */
        @Override
        public void onSuccess() {
            if ( activity.course != null ) {
                CreditHelper.reportCredit( activity.course.getId() );
            }
        }

        /**
         * Errors and cancellations earn nothing and show nothing.
         */
        @Override
        public void onError( Throwable t ) {
        }

        @Override
        public void onCancel() {
        }
    }
}
