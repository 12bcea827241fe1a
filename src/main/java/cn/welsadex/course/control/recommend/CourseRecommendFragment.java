/*
 * Shows the home recommendation feed as a pull-to-refresh list backed by a local Realm cache, a
 * server API and one native ad slot. Each request carries a float load type: 0.1F for the first
 * full load, 0.2F for pull-to-refresh and 0.3F for load-more. loadCourses serves 0.1F and 0.3F
 * from Realm and falls back to requestCourses. Its callbacks number items by an "order" value,
 * store them and rebind courseItems to the adapter. EventBus events patch single items and write
 * them back, or wipe the cache and reload.
 */
package cn.welsadex.course.control.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.advert.AdvPreferences;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.course.CourseListAdapter;
import cn.welsadex.course.control.home.HomeFragment;
import cn.welsadex.course.control.database.RealmManager;
import cn.welsadex.course.control.events.CourseDetailEvent;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.course.RealmCourseItem;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.NativeAd;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * courseItems is the one list the adapter shows, including any ad placeholder. Every load path
 * replaces or extends it before calling adapter.setItems.
 */
public class CourseRecommendFragment extends StateViewFragment implements
        XListView.OnXListViewListener {
    /**
     * Opened by ensureRealm and set back to null by closeRealm. Each use must call ensureRealm
     * first and still check for null.
     */
    private Realm realm;
    /**
     * Holds only the latest async query listener. Each listener removes itself after its first
     * callback.
     */
    private RealmChangeListener realmListener;

    private CourseListAdapter adapter;
    private XListView listView;
    private View emptyView;
    /**
     * Null until the first successful load and again after a user change. onCreateView uses null
     * to decide whether a load must start.
     */
    private List<CourseItem> courseItems = null;
    /**
     * Mirrors whether the list's load-more footer is enabled.
     */
    private boolean hasMore = false;

    /**
     * Set once a local page comes back empty or no Realm is available. From then on, load-more
     * goes straight to the server.
     */
    private boolean localExhausted = false;
    /**
     * True only after an ad loaded with a non-empty title and body. Every play and stop path
     * checks it.
     */
    private boolean adLoaded = false;
    // native ad
    private NativeAd nativeAd;

    /**
     * Handles 0.1F and 0.3F only; other types do nothing. With a Realm, the results arrive in a
     * later async callback, after this method has returned.
     */
    private void loadCourses(float type) {
        if (type == 0.1F || type == 0.3F) {
            ensureRealm();
            // Without a Realm, a first load asks the recommendation API. A load-more marks the
            // cache as used up and pages the history API instead.
            if (realm == null) {
                if (0.1F == type) {
                    requestCourses(0.1F);
                } else {
                    this.localExhausted = true;
                    requestCourses(0.3F);
                }
            } else {
        final RealmResults results = this.realm.where(RealmCourseItem.class).findAllAsync();
        this.realmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                results.sort("order", Sort.DESCENDING);
                // Detaching here makes the callback run only once, so later cache writes by
                // saveCourses do not trigger it again.
                results.removeChangeListener(this);
                // Load-more branch: appends stored rows whose order is strictly lower than the
                // last shown item's, newest first, at most 20. For example, if the last shown
                // order is 30, rows 29, 28 and so on are added until 20 are taken.
                if (0.1F != type) {
                    int min_order = courseItems.get(courseItems.size() - 1).getOrder();
                    int new_items = 0;
                    for (RealmCourseItem courseItem : (RealmResults<RealmCourseItem>) results) {
                        if (courseItem.getOrder() >= min_order) {
                            continue;
                        }
                        courseItems.add(CourseItem.toCourseItem(courseItem));
                        new_items++;
                        if (new_items >= 20) {
                            break;
                        }
                    }
                    if (new_items > 0) {
                        listView.stopLoadMore();
                        adapter.setItems(courseItems);
                        adapter.setAnimateItemsAndRefresh(true);
                        hasMore = true;
                        listView.setPullLoadEnable(hasMore);
                    } else {
                        localExhausted = true;
                        requestCourses(0.3F);
                    }
                } else if (results.size() > 0) {
                    listView.stopRefresh();
                    courseItems = new ArrayList<CourseItem>();
                    int count = Math.min(50, results.size());
                    for (int i = 0; i < count; i++) {
                        RealmCourseItem courseItem = (RealmCourseItem) results.get(i);
                        courseItems.add(CourseItem.toCourseItem(courseItem));
                    }
                    insertAdItem();
                    adapter.setItems(courseItems);
                    adapter.setAnimateItemsAndRefresh(true);
                    hasMore = true;
                    listView.setPullLoadEnable(hasMore);
                    updateEmptyView();
                } else {
                    requestCourses(0.1F);
                }
            }
        };
        results.addChangeListener(realmListener);
            }
        }
    }

    /**
     * Deletes every stored row with this id. Without a Realm nothing happens.
     */
    private void deleteCourse(String courseId) {
        ensureRealm();
        if (realm != null) {
            final String finalCourseId = courseId;
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    realm.where(RealmCourseItem.class).equalTo("id", finalCourseId)
                            .findAll().clear();
                }
            });
        }
    }

    /**
     * Items typed "adv" are skipped, so ad placeholders never come back from the cache.
     */
    private void saveCourses(final List<CourseItem> courses) {
        ensureRealm();
        if (realm != null) {
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    List<RealmCourseItem> realmCourseItems = new ArrayList<RealmCourseItem>();
                    for (int i = 0; i < courses.size(); i++) {
                        if (!"adv".equals(courses.get(i).getType())) {
                            realmCourseItems.add(courses.get(i).toRealmCourseItem());
                        }
                    }
                    realm.copyToRealm(realmCourseItems);
                }
            });
        }
    }

    /**
     * Handles recommendation and history responses for all three load types. The load type given
     * to the API call comes back as loadType.
     */
    private BaseApi.ApiCallback<List<CourseItem>> loadCallback = new BaseApi.ApiCallback<List<CourseItem>>() {
        /**
         * 加载成功
         *
         * @param data     已加载的数据
         * @param loadType 如果为的0.2f，表示下拉刷新，保留已加载的数据； 如果为的0.3f，表示上拉加载，保留已加载的数据；
         */
        @Override
        public void onSuccess(List<CourseItem> data, Object loadType) {
            // A response that arrives after the fragment has detached is dropped, because the
            // views and preferences below need an activity.
            if (getActivity() == null) {
                return;
            }

            float _loadType = (float) loadType;

            if (0.1F == _loadType) {
                // An empty first-load recommendation falls back to 50 history items, for the user
                // or anonymously when logged out. refreshCallback handles that response.
                if (data.size() <= 0) {
                    if(isLoggedIn()){
                        CourseApi2.getInstance().getCourseHistory(AccountManager.getInstance().getUserId(),
                                50, null, refreshCallback, _loadType);
                    }else{
                        CourseApi2.getInstance().getCourseHistory(null, 50, null, refreshCallback,
                                _loadType);
                    }
                } else {
                    // Numbering runs from the end, so the first item gets the highest order. Three
                    // items get 2, 1, 0, which keeps the cache's descending sort equal to server
                    // order.
                    int order = 0;
                    for (int i = data.size() - 1; i >= 0; i--) {
                        CourseItem courseItem = data.get(i);
                        courseItem.setOrder(order++);
                    }
                    saveCourses(data);
                    listView.stopRefresh();
                    courseItems = new ArrayList<CourseItem>();
                    courseItems.addAll(data);
                    adapter.setItems(courseItems);
                    // The ad index is taken from this response before insertAdItem reads it back.
                    updateAdPosition(data);
                    insertAdItem();
                    adapter.setAnimateItemsAndRefresh(true);
                    hasMore = true;
                    listView.setPullLoadEnable(hasMore);
                    updateEmptyView();
                }
            } else if (0.2F == _loadType) {
                // Refreshed items are numbered above the current top item. With the top at order
                // 49 and three new items, data[0], data[1] and data[2] get 52, 51 and 50, so they
                // sort ahead of everything cached.
                int order = 0;
                if (null != courseItems && !courseItems.isEmpty()) {
                    order = courseItems.get(0).getOrder() + 1;
                }
                for (int i = data.size() - 1; i >= 0; i--) {
                    CourseItem courseItem = data.get(i);
                    courseItem.setOrder(order++);
                }
                saveCourses(data);
                listView.stopRefresh();
                if (null == courseItems) {
                    courseItems = new ArrayList<CourseItem>();
                }
                // New items go in front, and the items already shown are kept after them.
                courseItems.addAll(0, data);
                updateAdPosition(data);
                insertAdItem();
                adapter.setItems(courseItems);
                adapter.setAnimateItemsAndRefresh(true);
                updateEmptyView();
            } else {
                // Load-more items continue below the last shown item in response order. If the
                // last shown order is 0, they get -1, -2 and so on.
                int order = courseItems.get(courseItems.size() - 1).getOrder() - 1;
                for (CourseItem courseItem : data) {
                    courseItem.setOrder(order--);
                }
                saveCourses(data);
                // This count is compared with the page size of 20 below. A 12-item page, for
                // example, turns load-more off.
                int newAddCount = data.size();
                listView.stopLoadMore();
                courseItems.addAll(data);
                adapter.setItems(courseItems);
                // Without an attached ad, any placeholder rows are dropped from the list.
                if(!adapter.hasNativeAd()){
                    removeAdItems();
                }
                adapter.setAnimateItemsAndRefresh(true);
                // 根据返回的数据长度设置hasMore的值为false 表示到最后一页
                hasMore = newAddCount >= 20 ? true : false;
                listView.setPullLoadEnable(hasMore);
            }
        }

        /**
         * 加载失败
         *
         * @param e        异常对象
         * @param loadType 如果为的0.2f，表示下拉刷新，保留已加载的数据； 如果为的0.3f，表示上拉加载，保留已加载的数据；
         */
        @Override
        public void onError(Exception e, Object loadType) {
            if (getActivity() == null) {
                return;
            }
            e.printStackTrace();

            // A first-load failure switches to the failed state. A refresh failure keeps the
            // current list. A load-more failure also shows the footer's failed state.
            float type = (float) loadType;
            if (0.1F == type) {
                listView.stopRefresh();
                showFailed();
            } else if (0.2F == type) {
                listView.stopRefresh();
            } else {
                listView.stopRefresh();
                listView.showLoadMoreFailed();
            }
        }
    };

    /**
     * Handles the history fallback after an empty first load and replaces the whole list. Unlike
     * loadCallback, it enables load-more only when the history is non-empty.
     */
    private BaseApi.ApiCallback<List<CourseItem>> refreshCallback = new BaseApi.ApiCallback<List<CourseItem>>() {
        @Override
        public void onSuccess(List<CourseItem> list, Object o) {
            if (getActivity() == null) {
                return;
            }

            // Numbered like a first load: the last item gets order 0.
            int order = 0;
            for (int i = list.size() - 1; i >= 0; i--) {
                CourseItem courseItem = list.get(i);
                courseItem.setOrder(order++);
            }

            saveCourses(list);
            listView.stopRefresh();
            courseItems = new ArrayList<CourseItem>();
            courseItems.addAll(list);
            updateAdPosition(list);
            insertAdItem();
            adapter.setItems(courseItems);
            adapter.setAnimateItemsAndRefresh(true);
            hasMore = list.size() > 0 ? true : false;
            listView.setPullLoadEnable(hasMore);
            updateEmptyView();
        }

        @Override
        public void onError(Exception e, Object o) {
            if (getActivity() == null) {
                return;
            }

            e.printStackTrace();
            listView.stopRefresh();
            showFailed();
        }
    };

    /**
     * Writes back whatever list the adapter returns after applying an event. Null or empty input
     * does nothing. Each id's old rows are deleted in the same transaction before the new copies
     * are added.
     */
    private void cacheCourses(final List<CourseItem> courses) {
        if (courses != null && !courses.isEmpty()) {
            ensureRealm();
            if (realm != null) {
                realm.executeTransaction(new Realm.Transaction() {
                    public void execute(Realm realm) {
                        List<RealmCourseItem> realmCourseItems = new ArrayList<RealmCourseItem>();
                        for (int i = 0; i < courses.size(); i++) {
                            // The stored row of a changed item is replaced, not kept beside it.
                            realm.where(RealmCourseItem.class).equalTo("id", courses.get(i).getId())
                                    .findAll().clear();
                            realmCourseItems.add(courses.get(i).toRealmCourseItem());
                        }
                        realm.copyToRealm(realmCourseItems);
                    }
                });
            }
        }
    }

    /**
     * Only the three known load types reach the API. Load-more pages through history, 20 at a
     * time, using a course-id cursor. First load asks for 50 recommendations and refresh asks for
     * 20.
     */
    private void requestCourses(float type) {
        if (type == 0.1F || type == 0.2F || type == 0.3F) {
            if (0.3F == type) {
                // The id of the last loaded course, ad rows skipped, is the paging cursor.
                String lastCourseId = null;
                // courseItems must be non-null whenever load-more is requested.
                for (int i = courseItems.size() - 1; i >= 0; i--) {
                    if (!"adv".equals(courseItems.get(i).getType())) {
                        lastCourseId = courseItems.get(i).getId();
                        break;
                    }
                }
                if(isLoggedIn()){
                    CourseApi2.getInstance().getCourseHistory(
                            AccountManager.getInstance().getUserId(),
                            20, lastCourseId, loadCallback,
                            type);
                }else{
                    CourseApi2.getInstance().getCourseHistory(null, 20,
                            lastCourseId, loadCallback,
                            type);
                }
            }  else {
                int recommendCount = 20;
                if (type == 0.1F) {
                    recommendCount = 50;
                }
                if(isLoggedIn()){
                    CourseApi2.getInstance().getRecommendedCourses(AccountManager.getInstance().getUserId(), recommendCount,
                            loadCallback, type);
                }else{
                    CourseApi2.getInstance().getRecommendedCourses(null, recommendCount,
                            loadCallback, type);
                }
            }
        }
    }

    /**
     * Saves the index of the first "adv" item in a server response, or -1 when there is none, for
     * insertAdItem to read. A null list leaves the saved value unchanged.
     */
    private void updateAdPosition(List recommendCourses) {
        if (recommendCourses != null) {
            int pos = -1;
            for(int i = 0; i < recommendCourses.size(); i ++) {

                if("adv".equals(((CourseItem)recommendCourses.get(i)).getType())) {
                    pos = i;
                    break;
                }
            }
            AdvPreferences.saveRecommendPosition(getActivity(), pos);
        }
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * Retry from the failed state: it runs only when the network is available, and it always goes
     * to the server rather than the cache.
     */
    @Override
    protected void onReload() {
        if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
            showContent();
            listView.startRefresh();
            requestCourses(0.1F);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        updateEmptyView();
    }

    @Override
    protected void showFailed() {
        super.showFailed();
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Changes the empty view only while the content view is shown, so the loading and failed
     * states keep it hidden.
     */
    private void updateEmptyView(){
        if(contentView.getVisibility() == View.VISIBLE){
            if (courseItems != null && !courseItems.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Reopens the Realm that onStop closed.
     */
    @Override
    public void onStart() {
        super.onStart();
        ensureRealm();
    }

    /**
     * 当界面初始化时调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, the base view is returned and nothing is wired.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        Logger.debug(getPageName(), " onCreate view ");
        View view = inflater.inflate(R.layout.fragment_course_homepage_recommend, container, false);
        // The ad request starts before the adapter exists. If it finishes first, the check below
        // attaches it; otherwise onAdLoaded does.
        loadNativeAd();

        listView = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        initViews(view);
        setContentView(listView);
        emptyView = view.findViewById(R.id.common_image_text_tips_layout);
        adapter = new CourseListAdapter(getActivity(), 0);

        if(nativeAd != null && adLoaded){
            adapter.setNativeAd(nativeAd);
        }

        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(hasMore);
        listView.setPullRefreshEnable(true);

        // Ad playback is rechecked whenever the list stops scrolling.
        adapter.setExtraScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Play or stop is decided only once scrolling settles.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    playAdIfVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Items kept from an earlier view are rebound without animation. Otherwise a refresh is
        // shown and the first load starts from the cache.
        if (courseItems != null) {
            adapter.setItems(courseItems);
            adapter.setAnimateItemsAndRefresh(false);
            showContent();
        } else {
            showContent();
            listView.startRefresh();
            loadCourses(0.1F);
        }
        return view;
    }

    @Override
    public void onShow() {
        // Becoming visible plays or stops the ad video depending on where the ad row is.
        super.onShow();
        playAdIfVisible();
    }

    @Override
    public void onPause() {
        // Pausing stops the ad video the same way hiding does.
        super.onPause();
        onHide();
    }

    @Override
    public void onHide() {
        super.onHide();
        if(adLoaded && nativeAd != null && adapter != null && adapter.getMediaView() != null){
            adapter.getMediaView().stop();
        }
    }

    @Override
    public void onDestroy() {
        // The ad is released before the base teardown. The EventBus registration made in onCreate
        // is undone here, and the Realm is closed.
        if(adapter != null){
            adapter.destroyAd();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closeRealm();
    }

    @Override
    public String getPageName() {
        return "CourseRecommendFragment";
    }

    @Override
    public void onStop() {
        super.onStop();
        closeRealm();
    }

    /**
     * Lazily takes the recommendation Realm from RealmManager. Callers still check for null
     * afterwards.
     */
    private void ensureRealm() {
        if (realm == null) {
            realm = RealmManager.getInstance().getRecommendRealm();
        }
    }

    private void closeRealm() {
        if (realm != null) {
            // Setting the field to null makes the next ensureRealm open a fresh instance instead
            // of reusing a closed one.
            realm.close();
            realm = null;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Logger.debug(getPageName(), " onRefresh");
        // A pull-to-refresh always goes to the server, never to the cache.
        requestCourses(0.2F);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        Logger.debug(getPageName(), " load more");
        // Pages from the cache until it runs out, then from the server.
        if(localExhausted) {
            requestCourses(0.3F);
        } else
            loadCourses(0.3F);
    }

    /**
     * EventBus delivers onEventMainThread on the UI thread. A user event wipes the cache, the list
     * and load-more, then starts a fresh server load, as reloadCourses does.
     */
    public void onEventMainThread(UserEvent userEvent) {
        if (userEvent == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (adapter == null) {
            return;
        }
        clearLocalCourses();
        hasMore = false;
        if (courseItems != null) {
            courseItems.clear();
            courseItems = null;
        }
        adapter.setItems(courseItems);
        adapter.setAnimateItemsAndRefresh(false);
        listView.setPullLoadEnable(hasMore);
        showContent();
        listView.startRefresh();
        requestCourses(0.1F);
    }

    private void clearLocalCourses(){
        ensureRealm();
        if (realm != null) {
            realm.executeTransaction(new Realm.Transaction() {
                public void execute(Realm realm) {
                    realm.allObjects(RealmCourseItem.class).clear();
                }
            });
        }
    }

    /**
     * EventBus runs onEvent handlers on the posting thread. This handler applies a follow change
     * to the adapter and caches what the adapter returns. It is ignored when logged out.
     */
    public void onEvent(SyncEvent followFeedbackEvent) {
        if (followFeedbackEvent == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (!isLoggedIn()) {
            return;
        }

        // Whatever the adapter returns goes through cacheCourses, which ignores a null or empty
        // result.
        cacheCourses(adapter.updateFollowState(followFeedbackEvent));
    }

    public void onEventMainThread(UserChangeEvent userChangeEvent) {
        if(userChangeEvent == null){
            return;
        }
        if (getActivity() == null) {
            return;
        }

        if (adapter == null) {
            return;
        }
        reloadCourses();
    }

    /**
     * A removed repost leaves only the list; the cache is untouched.
     */
    public void onEvent(CourseItemEvent event) {
        if (event == null) {
            return;
        }
        if (getActivity() == null) {
                return;
        }
        if (adapter == null) {
                return;
        }
        if (event.getCourseItem() == null) {
            return;
        }
        adapter.removeRepost(event.getCourseItem().getId());
        updateEmptyView();
    }

    /**
     * A removed course leaves both the list and the cache.
     */
    public void onEvent(CourseEvent event) {
        if (event == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (event.getCourse() == null) {
            return;
        }
        adapter.removeOwnCourse(event.getCourse().getId());
        updateEmptyView();
        deleteCourse(event.getCourse().getId());
    }

    /**
     * Comment count changes are applied even when logged out, unlike follow, repost and like
     * changes.
     */
    public void onEvent(Events.ChangeRecord changeRecord) {
        if (changeRecord == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        cacheCourses(adapter.updateCommentCount(changeRecord));
    }

    public void onEvent(Events.TitleHolder titleHolder) {
        if (titleHolder == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }

        cacheCourses(adapter.updateRepostCount(titleHolder));
    }

    /**
     * After caching, item animation is turned back on after 200 ms if the fragment is still
     * attached.
     */
    public void onEvent(Events.ReactionHolder like) {
        if (like == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        cacheCourses(adapter.updateLikeState(like));
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                adapter.setAnimateItems(true);
            }
        }, 200);
    }

    public void onEvent(CourseDetailEvent detailEvent) {
        if (detailEvent == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if(detailEvent.getCourseDetail() == null){
            return;
        }
        cacheCourses(adapter.updateCourse(detailEvent.getCourseDetail()));
    }

    /**
     * A count of zero scrolls the list back to the top.
     */
    public void onEvent(Events.CountedLabel countedLabel) {
        if (countedLabel == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        if(countedLabel.getCount() == 0){
            ListViewUtils.scrollToPosition(listView, 0);
        }
    }

    /**
     * Clears the cache, drops the list and load-more state, then shows a refreshing list and asks
     * the server for a first load.
     */
    private void reloadCourses() {
        clearLocalCourses();
        hasMore = false;
        if (courseItems != null) {
            courseItems.clear();
            courseItems = null;
        }
        adapter.setItems(courseItems);
        adapter.setAnimateItemsAndRefresh(false);
        listView.setPullLoadEnable(hasMore);
        showContent();
        listView.startRefresh();
        requestCourses(0.1F);
    }

    /**
     * Requests one native ad for the placement "RECOMMEND" with automatic volume control off.
     * adLoaded is the shared flag that the play and stop paths read.
     */
    private void loadNativeAd(){
        nativeAd = new NativeAd(getActivity(), "RECOMMEND");
        nativeAd.setIsAutoControllVolume(false);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                adLoaded = false;
                Logger.info("CourseRecommendFragment", "ads load failed" + error.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An ad without a title or body counts as not loaded and is never attached.
                if(TextUtils.isEmpty(nativeAd.getAdTitle()) || TextUtils.isEmpty(nativeAd.getAdBody())){
                    adLoaded = false;
                    return;
                }

                adLoaded = true;
                // If the adapter already exists, the ad is attached and a placeholder inserted at
                // once. Otherwise onCreateView attaches it later.
                if (adapter != null && getActivity() != null) {
                    adapter.setNativeAd(nativeAd);
                    insertAdItem();
                }
                Logger.info("CourseRecommendFragment", "ads loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdImpression(Ad ad) {
            }

            @Override
            public void onVideoStart(Ad ad) {
                // Video start posts an "opAdvSource" statistic. It carries the ad id, the device
                // uuid, opSource 0, and the user id when logged in.
                Map<String, String> params = new HashMap<String, String>();
                if (AccountManager.getInstance().isLoggedIn()) {
                    params.put("userId", AccountManager.getInstance()
                            .getUserId());
                }
                params.put("opSource", Integer.toString(0));
                params.put("opAdvId", Integer.toString(ad.getAdId()));
                params.put("uuid",
                        AppUtils.getUuid(MainApplication.getAppContext()));
                StatisticApi.getInstance().postStatistic("opAdvSource", params);
            }

            @Override
            public void onVideoProgress(Ad ad, int currentTime, int totalTime) {
            }

            @Override
            public void onVideoEnd(Ad ad) {
            }

            @Override
            public void onAdMute(Ad ad) {
            }

            @Override
            public void onAdUnmute(Ad ad) {
            }
        });
        Logger.info("CourseRecommendFragment", "ads start");
        nativeAd.loadAd(0);
        Logger.info("CourseRecommendFragment", "ads finish");
    }

    /**
     * Plays the ad video only when the host is MainActivity with HomeFragment as the current tab
     * and the ad row is on screen. Otherwise it stops the video.
     */
    private void playAdIfVisible(){
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if(mainActivity.getCurrentTabFragment() != null && mainActivity.getCurrentTabFragment() instanceof HomeFragment){
                if (adLoaded && nativeAd != null && adapter != null && adapter.getMediaView() != null) {
                    // Visible positions are turned into adapter positions by subtracting the
                    // header count. With 1 header and rows 3 to 8 visible, an ad at position 2 to
                    // 7 plays and one at 9 stops.
                    if (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() <= adapter.getAdPosition() &&
                            adapter.getAdPosition() <= listView.getLastVisiblePosition() - listView.getHeaderViewsCount()) {
                        adapter.getMediaView().play();
                    } else {
                        adapter.getMediaView().stop();
                    }
                }
            }
        }
    }

    private void removeAdItems(){
        if(courseItems == null || adapter == null){
            return;
        }

        // Walking backwards means a removal never shifts an index that is still to be checked.
        for(int i = courseItems.size() - 1; i >= 0; i --){
            if("adv".equals(courseItems.get(i).getType())){
                courseItems.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts one placeholder row typed "adv" at the saved ad index. Without an attached ad, all
     * placeholders are removed instead. A saved index below 0 or beyond the list size leaves the
     * list unchanged.
     */
    private void insertAdItem(){
        if(courseItems == null || adapter == null){
            return;
        }

        if(!adapter.hasNativeAd()){
            removeAdItems();
            return;
        }

        int targetPosition = AdvPreferences.getRecommendPosition(getActivity());
        if(targetPosition < 0 || targetPosition > courseItems.size()){
            return;
        }
        // Earlier placeholders are removed first, so the list holds a single ad row.
        removeAdItems();

        CourseItem courseItem = new CourseItem();
        courseItem.setType("adv");
        // The id is the current time in milliseconds, so each inserted placeholder gets a new one.
        courseItem.setId(String.valueOf(System.currentTimeMillis()));
        courseItem.setTitle("adv");

        courseItems.add(AdvPreferences.getRecommendPosition(getActivity()), courseItem);
        adapter.notifyDataSetChanged();
    }
}
