/*
 * Shows the discover tab: a pull-to-refresh list with two header views, a banner pager and a
 * horizontal topic strip, above rows from DiscoverAdapter. onCreateView builds the views, binds
 * the page cached by DiscoverCache, then requests fresh data. Each successful response is parsed
 * into discoverEntity, cached, and passed by bindData to updateBanner, updateTopics and the list
 * adapter. A daemon Timer drives banner auto-scroll by posting page numbers to BannerHandler on
 * the main thread. Scroll, page and visibility callbacks start or stop that timer, and play or
 * pause a video ad shown as one of the banners, while EventBus events update the follow state of
 * recommended users.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.recycler.decoration.ItemSpaceDecoration;
import cn.welsadex.course.common.widget.indicator.CirclePageIndicator;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.viewpager.GestureViewPager.OnViewPagerTapListener;
import cn.welsadex.course.common.widget.viewpager.adapter.BannerPagerAdapter;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.DiscoverApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.cache.DiscoverCache;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.search.SearchActivity;
import cn.welsadex.course.domain.dao.discover.DiscoverParser;
import cn.welsadex.course.domain.entity.adv.BannerEntity;
import cn.welsadex.course.domain.entity.discover.DiscoverEntity;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.DisplayAd;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发现页
 */
public class DiscoverFragment extends StateViewFragment implements View.OnClickListener, XListView.OnXListViewListener, OnViewPagerTapListener {

    /**
     * Returned by getPageName as this page's name.
     */
    private static final String LOG_TAG = "DiscoverFragment";

    /**
     * Moves the banner pager on the main thread for BannerAutoScrollTask, which runs on a Timer
     * thread; the target page arrives in msg.arg1. It holds the fragment through a WeakReference
     * so queued messages do not keep a destroyed fragment reachable.
     */
    private static class BannerHandler extends Handler {

        private WeakReference<DiscoverFragment> fragmentRef;

        public BannerHandler(DiscoverFragment fragment) {
            this.fragmentRef = new WeakReference<DiscoverFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null) {
                DiscoverFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    // don't auto-scroll within 3 seconds of the last touch
                    if (System.currentTimeMillis() - fragment.lastTouchTime >= 3 * 1000) {
                        fragment.bannerViewPager.setCurrentItem(msg.arg1);
                    }
                }
            }
        }

    }

    private View rootView;

    private View titleLayout;

    private XListView listView;

    // Banner
    private View bannerLayout;
    private View bannerContentLayout;
    private DiscoverBannerViewPager bannerViewPager;
    private BannerPagerAdapter bannerPagerAdapter;
    /**
     * Supplies the banner pages and owns the display ad; bannerPagerAdapter wraps it for the
     * pager.
     */
    private DiscoverBannerAdapter bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private BannerHandler handler;
    /**
     * Non-null only while auto-scroll runs; the null checks in startAutoScroll and stopAutoScroll
     * keep at most one timer alive.
     */
    private Timer refreshTimer;

    // Topic
    private View topicsLayout;
    private View topicContentLayout;
    private RecyclerView topicRecyclerView;
    private TopicAdapter topicAdapter;

    // List
    private DiscoverAdapter discoverListAdapter;

    /**
     * Current page data, first from DiscoverCache and then from each successful response. It stays
     * null until one of them supplies it, and each update path checks for that.
     */
    private DiscoverEntity discoverEntity;

    // 最后一次被触摸的时间
    private long lastTouchTime = 0l;

    /**
     * Created lazily by loadAd and reused for later loads; set back to null whenever the page has
     * no ad or the ad fails.
     */
    private DisplayAd displayAd = null;

    /**
     * True only after the current displayAd reported onAdLoaded; updateBanner, pauseAd and
     * resumeAd use it to choose between loading, showing and playing.
     */
    private boolean adLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, onEvent and onEventMainThread
        // receive events.
        EventBus.getDefault().register(this);

        // Created on the main thread, so its messages are handled on the main looper.
        handler = new BannerHandler(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity nothing is inflated and the base view is returned unchanged.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info("DiscoverFragment", "onCreate view");
        rootView = inflater.inflate(R.layout.fragment_tab_discover, container, false);
        // init layout
        initViews(rootView, inflater);
        // show content view
        showContent();
        // bind data
        discoverEntity = DiscoverCache.getDiscoverPage(getActivity());
        // Binding the cached page first lets content appear before the network answers.
        // discoverEntity may still be null here, and the update methods handle that by hiding
        // their sections.
        bindData();

        // load data
        listView.startRefresh();
        // 0.1 marks the initial load and 0.2 a pull refresh; onError reads the value back to
        // choose between the failed state and a toast.
        loadData(0.1F);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the ad before the fragment is torn down; the auto-scroll timer has already been
        // cancelled by onPause through onHide.
        if (bannerAdapter != null) {
            bannerAdapter.destroyAd();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        handler = null;
        rootView = null;
    }

    @Override
    public String getPageName() {
        return LOG_TAG;
    }

    private void loadData(float loadType) {
        // An empty id requests the page as a guest.
        String selfId = "";
        if (AccountManager.getInstance().isLoggedIn()) {
            selfId = AccountManager.getInstance().getUserId();
        } else {
            selfId = "";
        }
        DiscoverApi.getInstance().getDiscoverCourses(selfId, dataCallback, loadType);
    }

    /**
     * Both callbacks return early once the fragment has lost its activity, so late responses never
     * touch the views.
     */
    private BaseApi.ApiCallback<JSONObject> dataCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data, Object param) {
            if (getActivity() == null) {
                return;
            }

            discoverEntity = DiscoverParser.parseDiscover(data, true);
            // Stores the raw JSON so the next onCreateView can bind it from cache before its own
            // request returns.
            DiscoverCache.saveDiscoverPage(getActivity(), data);

            // close loading state
            listView.stopRefresh();
            // bind data
            bindData();
        }

        @Override
        public void onError(Exception ex,Object param) {
            if (getActivity() == null) {
                return;
            }
            ex.printStackTrace();
            // Relies on the API handing the Float load type given to getDiscoverCourses back as
            // param.
            float loadType = (Float) param;
            listView.stopRefresh();
            // The failed state replaces the content only on an initial load with nothing cached. A
            // failed pull refresh, or an initial load over cached data, keeps what is shown and
            // shows a toast.
            if (loadType == 0.1F && discoverEntity == null) {
                showFailed();
            } else {
                ToastUtil.showLongToast(getActivity(), R.string.http_error);
            }
        }
    };

    /**
     * Pushes discoverEntity into all three sections; the banner may appear later if an ad has to
     * load first.
     */
    private void bindData() {
        // banner
        updateBanner();

        // topic
        updateTopics();

        // features
        discoverListAdapter.setEntity(discoverEntity);
        discoverListAdapter.notifyDataSetChanged();
    }

    /**
     * 上报Banner点击
     */
    private void reportBannerClick(int bannerPos, String bannerID) {
        // Banners without an id are not reported. Example: a tap on page 2 whose banner id is x
        // posts opBannerClick with opSourcePos "2" and bannerId x.
        if (!TextUtils.isEmpty(bannerID)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("opSourcePos", Integer.toString(bannerPos));
            param.put("bannerId", bannerID);
            StatisticApi.getInstance().postStatistic("opBannerClick", param);
        }
    }

    /**
     * Builds the list and its two header views. The headers are added before setAdapter, banner
     * first and topics second, which is the order they appear above the list rows.
     */
    private void initViews(View headerView, LayoutInflater inflater) {

        // title layout
        titleLayout = headerView.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(this);

        // List View
        listView = (XListView)headerView.findViewById(R.id.listview);
        initViews(headerView);
        setContentView(listView);

        // banner layout
        bannerLayout = inflater.inflate(R.layout.discover_banner, listView, false);
        bannerContentLayout = bannerLayout.findViewById(R.id.discover_banner_content_layout);
        bannerViewPager = (DiscoverBannerViewPager) bannerLayout.findViewById(R.id.discover_banner_viewpager);
        bannerIndicator = (CirclePageIndicator) bannerLayout.findViewById(R.id.discover_banner_circleindicator);
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the touch for BannerHandler's three-second pause; returning false leaves
                // the event to the pager, so swiping still works.
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A newly selected page may be the ad banner or replace it, so playback is
                // re-evaluated on each selection.
                resumeAd();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        bannerAdapter = new DiscoverBannerAdapter(getActivity(), null);
        bannerPagerAdapter = new BannerPagerAdapter(bannerAdapter, bannerViewPager);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        bannerViewPager.setViewPagerOnClickListener(this);
        bannerIndicator.setViewPager(bannerViewPager);

        // add banner to list
        listView.addHeaderView(bannerLayout);

        // topics layout
        topicsLayout = inflater.inflate(R.layout.discover_topics, listView, false);
        topicContentLayout = topicsLayout.findViewById(R.id.discover_topic_content_layout);
        topicRecyclerView = (RecyclerView) topicsLayout.findViewById(R.id.discover_topic_recycleview);

        int screenWidth = ScreenUtils2.getScreenWidth((Context) getActivity());
        int spaceWidth = getResources().getDimensionPixelSize(R.dimen.discover_topic_horzontal_spacing);
        // Fits about 3.7 tiles across after four gaps. Example: a 1080 px screen with 20 px
        // spacing gives (1080 - 80) / 3.7 = 270 px per tile, and the strip height adds the text
        // height to that square.
        int blockWidth = (int)((screenWidth - spaceWidth * 4) / 3.7);
        int blockHeight = getResources().getDimensionPixelSize(R.dimen.discover_topic_text_height) + blockWidth;
        topicRecyclerView.getLayoutParams().height = blockHeight;
        topicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topicRecyclerView.addItemDecoration(new ItemSpaceDecoration(spaceWidth, spaceWidth, spaceWidth));
        // The tile width is passed as the tile's image side, so the tiles are square.
        topicAdapter = new TopicAdapter(getActivity(), null, null, blockWidth);
        topicRecyclerView.setAdapter(topicAdapter);

        // add topics to list
        listView.addHeaderView(topicsLayout);

        // List View
        listView.setPullRefreshEnable(true);
        // Pull-to-refresh drives onRefresh; loading more is off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        discoverListAdapter = new DiscoverAdapter(getActivity());
        listView.setAdapter(discoverListAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only when scrolling settles: auto-scroll runs while the banner header is on
                // screen and stops otherwise, and the ad is played or paused to match.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isBannerVisible()) {
                        startAutoScroll();
                    } else {
                        stopAutoScroll();
                    }
                    resumeAd();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Handles three cases. With no entity or no banners, it clears the adapter, releases any ad
     * and hides the section. With banners and an ad, it shows them at once if the ad has loaded,
     * or otherwise starts loading and leaves showBanner to the ad callbacks. With banners and no
     * ad, it drops any old ad and shows the banners.
     */
    private void updateBanner() {

        if (discoverEntity != null && !discoverEntity.isBannerEmpty()) {
            if (discoverEntity.hadAd()) {
                if (adLoaded) {
                    showBanner();
                } else {
                    loadAd();
                }
            } else {
                bannerAdapter.destroyAd();
                displayAd = null;
                adLoaded = false;
                showBanner();
            }
        }
        else {
            bannerAdapter.setBanners((List<BannerEntity>) null);
            bannerAdapter.destroyAd();
            displayAd = null;
            adLoaded = false;
            bannerPagerAdapter.notifyDataSetChanged();
            bannerContentLayout.setVisibility(View.GONE);
        }
    }

    private void showBanner() {
        // The ad, possibly null, is handed over before the banners, so the adapter builds its
        // pages with the current ad state.
        bannerAdapter.setDisplayAd(displayAd);
        bannerAdapter.setBanners(discoverEntity.getBannerList());
        bannerPagerAdapter.notifyDataSetChanged();
        // Re-measures the indicator because the page count may have changed.
        bannerIndicator.requestLayout();
        bannerContentLayout.setVisibility(View.VISIBLE);

        // A single banner gets no dots and no swiping; INVISIBLE rather than GONE keeps the
        // indicator's space, so the header height stays the same.
        if (discoverEntity.getBannerList().size() >= 2) {
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerViewPager.setCanScroll(true);
        } else {
            bannerIndicator.setVisibility(View.INVISIBLE);
            bannerViewPager.setCanScroll(false);
        }
    }

    private void loadAd() {
        // The ad object and its listener are built once; later calls only reload it.
        if (displayAd == null) {
            displayAd = new DisplayAd(getActivity(), "BANNER");
            displayAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Marks the ad as ready so later updateBanner calls show the banners without
                    // reloading.
                    adLoaded = true;
                    showBanner();
                }

                @Override
                public void onAdImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdMute(Ad ad) {

                }

                @Override
                public void onAdUnmute(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // no Ad then no display
                    discoverEntity.removeAd();
                    // Removing the ad from the entity and clearing these fields lets the remaining
                    // banners show without it.
                    bannerAdapter.destroyAd();
                    displayAd = null;
                    adLoaded = false;
                    showBanner();
                }

                @Override
                public void onVideoStart(Ad ad) {

                }

                @Override
                public void onVideoProgress(Ad ad, int current, int total) {
                    Logger.debug("DiscoverFragment", "ads is play " + current + " of " + total);
                }

                @Override
                public void onVideoEnd(Ad ad) {

                }
            });
            // Autoplay and full screen width apply to every load of this reused ad.
            displayAd.setAutoplay(true);
            displayAd.setWidth(ScreenUtils2.getScreenWidth((Context) getActivity()));
        }
        displayAd.loadAd(0);
    }

    private void updateTopics() {
        // Topics show only when the entity has some; otherwise the adapter is emptied and the
        // section hidden so it takes no space.
        if (discoverEntity != null && !discoverEntity.isTopicEmpty()) {
            topicAdapter.setTopics(discoverEntity.getTopicList(), discoverEntity.getMoreTopicIconUrl());
            topicAdapter.notifyDataSetChanged();
            topicContentLayout.setVisibility(View.VISIBLE);
        } else {
            topicAdapter.setTopics(null, null);
            topicAdapter.notifyDataSetChanged();
            topicContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the Timer's background thread every five seconds and only computes the next page;
     * the page change itself is posted to BannerHandler. With fewer than two banners it does
     * nothing.
     */
    private class BannerAutoScrollTask extends TimerTask {

        @Override
        public void run() {
            if (discoverEntity == null
                    || bannerAdapter == null
                    || discoverEntity.isBannerEmpty()
                    || discoverEntity.getBannerList().size() < 2) {
                return;
            }

            // Wraps around to the first page. Example: with 4 pages and current page 3, (3 + 1) %
            // 4 = 0.
            int next = (bannerViewPager.getCurrentItem() + 1) % bannerAdapter.getCount();
            Message message = Message.obtain();
            message.arg1 = next;
            handler.sendMessage(message);
        }
    }

    private void startAutoScroll() {
        if (refreshTimer == null) {
            // A daemon timer does not keep the process alive; the first tick comes five seconds
            // after start, then one every five seconds.
            refreshTimer = new Timer(true);
            refreshTimer.schedule(new BannerAutoScrollTask(), 5000, 5000);
        }
    }

    private void stopAutoScroll() {
        if (refreshTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // startAutoScroll creates a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void pauseAd() {
        // Only an ad that has finished loading is stopped.
        if (displayAd != null && adLoaded) {
            displayAd.stop();
            Logger.debug("DiscoverFragment", "ads stop");
        }
    }

    /**
     * Plays the ad only when the hosting MainActivity shows this fragment as its current tab, the
     * ad has loaded, the pager's current page is the ad banner and the banner header is on screen.
     * If the checks before the last one fail, playback is left as it is; only a failure of the
     * final check pauses the ad.
     */
    private void resumeAd() {
        if (getActivity() == null || (getActivity() instanceof MainActivity) == false) {
            return;
        }

        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity.getCurrentTabFragment() == null
                || (mainActivity.getCurrentTabFragment() instanceof DiscoverFragment) == false) {
            return;
        }

        if (!adLoaded || displayAd == null) {
            return;
        }

        if (discoverEntity == null || bannerAdapter == null) {
            return;
        }

        if (discoverEntity.isBannerEmpty() || discoverEntity.getBannerList().size() < 0) {
            return;
        }

        int bannerPos = bannerViewPager.getCurrentItem();
        // Uses the pager position directly as an index into the banner list.
        BannerEntity bannerEntity = discoverEntity.getBannerList().get(bannerPos);
        // type -1 is the ad banner
        if (bannerEntity.getType() == -1 && isBannerVisible()) {
            displayAd.play();
            Logger.debug("DiscoverFragment", "ads resume to play");
        } else {
            pauseAd();
        }
    }

    private boolean isBannerVisible() {
        // Treats the banner header as visible while the list is shown and its first visible row
        // index is 0 or 1.
        return listView != null ? (listView.getVisibility() == View.VISIBLE && listView.getFirstVisiblePosition() <= 1) : false;
    }

    @Override
    public void onShow() {
        super.onShow();

        // resume auto scroll
        if (isBannerVisible()) {
            // Auto-scroll and ad playback resume only while the banner header is on screen.
            startAutoScroll();
            resumeAd();
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        // stop auto scroll
        pauseAd();
        stopAutoScroll();
    }

    @Override
    protected void onReload() {
        if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
            showContent();
            listView.startRefresh();
            // Reloads with the initial-load type, so if this fails with nothing cached the failed
            // state shows again.
            loadData(0.1F);
        }
    }

    public void onDataLoaded() {
    }

    @Override
    public void onClick(View v) {
        if (v == titleLayout) {
            AnalyticsHelper.onEvent(getActivity(), "event_click_search_btn");
            SearchActivity.start(getActivity(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always pauses the ad and stops auto-scroll.
        onHide();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isBannerVisible()) {
            onShow();
        }
    }

    @Override
    public void onItemTap(int position) {
        AnalyticsHelper.onEvent(getActivity(), "eventID_click_banner");

        BannerEntity entity = (BannerEntity) bannerAdapter.getItem(position);
        // Types 0 to 3 open a course, person, topic or in-app activity page for the banner's
        // source id; the first three also pass a fixed number and the banner position. Any other
        // type, including the ad banner's -1, opens nothing but is still reported.
        switch (entity.getType()) {
            case 0:
                // course
                CourseDetailActivity.launch(getActivity(), entity.getSourceId(), 7, position);
                break;
            case 1:
                // person
                PersonalPageActivity.start(getActivity(), entity.getSourceId(), 6, position);
                break;
            case 2:
                // topic
                TopicDetailActivity.start(getActivity(), entity.getSourceId(), 8, position);
                break;
            case 3:
                // in app activities
                InAppActivitiesActivity.startWithUrl(getActivity(), entity.getSourceId());
                break;
            default:
                break;
        }
        reportBannerClick(position, entity.getId());
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // 0.2 marks a pull refresh, so a failure only shows a toast and keeps the current content.
        loadData(0.2F);
    }

    /**
     * Under EventBus naming this is delivered on the posting thread. It updates the follow state
     * of each recommended user whose id equals the event tag, and refreshes the list only if one
     * matched. Events are ignored while logged out or before page data exists.
     */
    public void onEvent(SyncEvent event) {
        if (event == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (discoverListAdapter == null || discoverEntity == null) {
            return;
        }

        if (AccountManager.getInstance().isLoggedIn() == false) {
            return;
        }

        if (discoverEntity.isRecommendUserEmpty()) {
            return;
        }

        boolean needRefresh = false;
        List<BaseUser> users = discoverEntity.getRecommendUserList();
        for (BaseUser user : users) {
            if (user.getId().equals(event.getTag())) {
                needRefresh = true;
                // ADD and INGORE_ADD both count as following; any other action removes the follow.
                if (event.getAction() == SyncEvent.SyncAction.ADD || event.getAction() == SyncEvent.SyncAction.INGORE_ADD) {
                    user.addAttent();
                    needRefresh = true;
                } else {
                    user.delAttent();
                }
            }
        }

        if (needRefresh) {
            discoverListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread; the list is refreshed only once the view exists, so its rows
     * re-render for the changed user.
     */
    public void onEventMainThread(UserChangeEvent event) {
        if (event == null) {
            return;
        }

        if (getActivity() == null || viewCreated == false) {
            return;
        }
        discoverListAdapter.notifyDataSetChanged();
    }

}
