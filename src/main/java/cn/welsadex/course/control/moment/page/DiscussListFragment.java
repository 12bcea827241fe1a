package cn.welsadex.course.control.moment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.events.CommentEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.moment.homepage.MomentDiscuss;
import cn.welsadex.course.domain.entity.moment.homepage.MomentHomePage;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import de.greenrobot.event.EventBus;
import java.util.List;

/**
 * Lists a moment's discussions. Tab 0 loads the newest and is the only tab that marks unread items
 * and merges locally stored comments; any other tab loads the hot list.
 */
public class DiscussListFragment extends StateViewFragment implements XListView.OnXListViewListener {

    private XListView discussListView;

    private DiscussListAdapter adapter;

    private MomentHomePage homePage;

    private int tabPos = 0;

    private View emptyTipsView;

    private List<MomentDiscuss> discussItems = null;

    private boolean hasMore = false;

    private long lastReadTime;

    /**
     * The tab position goes into the arguments and, as a string, is also passed to putFindTag.
     */
    public static DiscussListFragment newInstance(MomentHomePage homePage, int tabPos) {
        DiscussListFragment fragment = new DiscussListFragment();
        Bundle args = new Bundle();
        args.putParcelable("moment_homepage", homePage);
        args.putInt("tab_pos", tabPos);
        fragment.putFindTag(args, String.valueOf(tabPos));
        fragment.setArguments(args);
        return fragment;
    }

    // the request tag is the load mode: 0.1F first load, 0.2F pull to refresh, 0.3F load more
    private BaseApi.ApiCallback<List<MomentDiscuss>> loadCallback = new BaseApi.ApiCallback() {
        // This runs only while attached. The tag must be the Float mode that loadDiscusses passed;
        // exact == works because both sides use the same float literals.
        public void onDiscussesLoaded(List<MomentDiscuss> model, Object tag) {
            if (getActivity() == null) {
                return;
            }
            float mode = (Float) tag;
            Logger.debug("DiscussListFragment", " onSuccess" + mode + "  size:" + model.size());

            // New markers and local comments apply only on the first tab, when logged in and when
            // the homepage is entered.
            if (isFirstTab() && AccountManager.getInstance().isLoggedIn() && homePage.isEntered()) {
                // The stored open time must be read before it is overwritten with now, or every
                // item would count as read. Load more skips this, so later pages compare against
                // the same baseline as the first page.
                if (mode == 0.1F || mode == 0.2F) {
                    lastReadTime = MomentCache.getHomepageOpenTime(getActivity(), AccountManager.getInstance().getUserId(), homePage.getMoment().get_id());
                    MomentCache.setHomepageOpenTime(getActivity(), AccountManager.getInstance().getUserId(), homePage.getMoment().get_id(), System.currentTimeMillis());
                }
                long curTime = System.currentTimeMillis();
                for (MomentDiscuss discuss : model) {
                    // An item is new if it was created after the last read, is at most 30 days old
                    // (30 * 24 * 3600 * 1000L = 2,592,000,000 ms, computed as a long), and was not
                    // written by the current user.
                    if (discuss.getCreateTime() > lastReadTime && (curTime - discuss.getCreateTime()) <= 30 * 24 * 3600 * 1000L && !discuss.getUser().getId().equals(AccountManager.getInstance().getUserId())) {
                        discuss.setIsNew(true);
                    }
                }
                if (0.1F == mode || 0.2F == mode) {
                    List<DBComment> comments = CommentQueries.getMomentComments(getActivity(), homePage.getMoment().get_id());
                    adapter.setComments(comments);
                }
            }

            // Pages hold 20 items, so a full page means more may follow. A total that is an exact
            // multiple of 20 costs one extra, empty load more.
            hasMore = model.size() == 20;

            // First load and refresh replace the list, emptying the old instance first; load more
            // appends to the current list.
            if (mode == 0.1F || mode == 0.2F) {
                if (discussItems != null) {
                    discussItems.clear();
                }
                discussItems = model;
            } else {
                discussItems.addAll(model);
            }
            showDiscusses(discussItems);

            if (mode == 0.3F) {
                discussListView.stopLoadMore();
            } else if (mode == 0.2F) {
                discussListView.stopRefresh();
            }
            discussListView.setPullLoadEnable(hasMore);

            // Only first load and refresh switch to the content state; load more is already
            // showing content.
            if (mode == 0.1F || mode == 0.2F) {
                showContent();
            }
        }

        @Override
        public void onError(Exception e, Object tag) {
            if (getActivity() == null) {
                return;
            }
            e.printStackTrace();
            float mode = (Float) tag;
            // The refresh header is stopped for every mode. A first-load failure shows the failed
            // state, a load-more failure shows a retry footer, and a refresh failure keeps the
            // current content.
            discussListView.stopRefresh();
            if (mode == 0.3F) {
                discussListView.showLoadMoreFailed();
            } else if (mode == 0.1F) {
                showFailed();
            }
        }

        @Override
        public void onSuccess(Object to, Object tag) {
            onDiscussesLoaded((List<MomentDiscuss>) to, tag);
        }
    };

    /**
     * The offset is the loaded count only for load more. For example, with 40 items loaded it
     * requests 40 to 60; otherwise it requests 0 to 20.
     */
    private void loadDiscusses(float mode) {
        final int size = mode == 0.3F && discussItems != null ? discussItems.size() : 0;
        if (isFirstTab()) {
            MomentApi.getInstance().getNewDiscussions(homePage.getMoment().get_id(), size, size + 20, loadCallback, mode);
        } else {
            MomentApi.getInstance().getHotDiscussions(homePage.getMoment().get_id(), size, size + 20, loadCallback, mode);
        }
    }

    private void showDiscusses(List<MomentDiscuss> discusses) {
        adapter.setDiscusses(discusses);
        adapter.notifyDataSetChanged();
    }

    /**
     * This acts only while the content is visible, so it never overrides the loading or failed
     * states, which hide the tips themselves.
     */
    private void updateEmptyTips() {
        if (contentView.getVisibility() == View.VISIBLE) {
            if (adapter == null || adapter.getCount() <= 0) {
                emptyTipsView.setVisibility(View.VISIBLE);
            } else {
                emptyTipsView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isFirstTab() {
        return tabPos == 0;
    }

    /**
     * Both the arguments and the field are updated, so a recreated fragment gets the latest
     * homepage. In every branch the new markers are cleared; local comments are kept only when the
     * user is logged in and has entered.
     */
    public void setHomePage(MomentHomePage homePage) {
        Bundle args = getArguments();
        if (args != null) {
            args.putParcelable("moment_homepage", homePage);
            this.homePage = homePage;
            if (viewCreated && isFirstTab() && contentView.getVisibility() == View.VISIBLE) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    adapter.setComments(null);
                    for (MomentDiscuss discuss : adapter.getDiscusses()) {
                        discuss.setIsNew(false);
                    }
                    adapter.notifyDataSetChanged();
                } else if (!this.homePage.isEntered()) {
                    adapter.setComments(null);
                    for (MomentDiscuss discuss : adapter.getDiscusses()) {
                        discuss.setIsNew(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    List<DBComment> comments = CommentQueries.getMomentComments(getActivity(), this.homePage.getMoment().get_id());
                    adapter.setComments(comments);
                    for (MomentDiscuss discuss : adapter.getDiscusses()) {
                        discuss.setIsNew(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reloads the list and the homepage side by side; the fresh homepage is stored and posted in a
     * holder event.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
            Logger.debug("DiscussListFragment", " onRefresh");
            loadDiscusses(0.2F);
            MomentApi.getInstance().getHomepage(homePage.getMoment().get_id(), null, -1, -1, new BaseApi.ApiCallback() {
                public void onHomePageLoaded(MomentHomePage model, Object tag) {
                    homePage = model;
                    EventBus.getDefault().post(new Events.HomePageHolder(homePage));
                }

                @Override
                public void onError(Exception e, Object tag) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(Object to, Object tag) {
                    onHomePageLoaded((MomentHomePage) to, tag);
                }
            }, "DiscussListFragment");
        } else {
            // Without a network connection no request starts, so the header is stopped 200 ms
            // later.
            discussListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    discussListView.stopRefresh();
                }
            }, 200);
        }
    }

    @Override
    public String getPageName() {
        return "DiscussListFragment";
    }

    @Override
    protected void onReload() {
        // Without a network connection nothing is loaded and the current state is left as it is.
        if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
            showLoading();
            loadDiscusses(0.1F);
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        updateEmptyTips();
    }

    @Override
    public void onLoadMore() {
        Logger.debug("DiscussListFragment", " load more");
        loadDiscusses(0.3F);
    }

    @Override
    protected void showFailed() {
        super.showFailed();
        emptyTipsView.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        emptyTipsView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        tabPos = getArguments().getInt("tab_pos");

        homePage = getArguments().getParcelable("moment_homepage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        Logger.debug("DiscussListFragment", " onCreate view ");
        View view = inflater.inflate(R.layout.fragment_discuss_list, container, false);
        discussListView = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        initViews(view);
        setContentView(discussListView);

        emptyTipsView = view.findViewById(R.id.common_image_text_tips_layout);
        ViewMarginUtils.setMargins(emptyTipsView, 0, getResources().getDimensionPixelSize(R.dimen.moment_homepage_no_content_margin_top), 0, 0);

        // homePage must be non-null here; it comes from the arguments.
        adapter = new DiscussListAdapter(getActivity(), homePage.getMoment().get_id(), tabPos);

        discussListView.setOnScrollListener(adapter);
        discussListView.setAdapter(adapter);
        adapter.setDeleteListener(new DiscussListAdapter.OnCommentDeleteListener() {
            @Override
            public void onDeleted() {
                updateEmptyTips();
            }
        });
        discussListView.setXListViewListener(this);
        // The last known hasMore is used, so a rebuilt view keeps the load-more state.
        discussListView.setPullLoadEnable(hasMore);
        discussListView.setPullRefreshEnable(true);

        // discussItems outlives the view, so a recreated view reuses the loaded items instead of
        // loading again.
        if (discussItems != null) {
            showDiscusses(discussItems);
            showContent();
        } else {
            showLoading();
            loadDiscusses(0.1F);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CommentEvent event) {
        // adapter is null until the view is created; events for other moments are ignored.
        if (getActivity() != null && homePage != null && adapter != null && homePage.getMoment().get_id().equals(event.getMomentId())) {
            adapter.addOrUpdateComment(event.getComment());
            updateEmptyTips();
        }
    }

    public void onEvent(Events.ChangeHolder changeHolder) {
        if (getActivity() != null && homePage != null && adapter != null) {
            adapter.updateCommentCount(changeHolder);
        }
    }

    /**
     * Entering this moment's homepage on the first tab counts everything shown as read: it stamps
     * now, clears the markers and loads the local comments.
     */
    public void onEvent(Events.LabeledIndex labeledIndex) {
        if (labeledIndex != null && getActivity() != null && homePage != null && homePage.getMoment().get_id().equals(labeledIndex.getLabel())) {
            homePage.setEntered(true);
            if (!isFirstTab() || adapter == null) {
                return;
            }
            lastReadTime = System.currentTimeMillis();
            MomentCache.setHomepageOpenTime(getActivity(), AccountManager.getInstance().getUserId(), homePage.getMoment().get_id(), lastReadTime);
            for (MomentDiscuss discuss : adapter.getDiscusses()) {
                discuss.setIsNew(false);
            }
            List<DBComment> comments = CommentQueries.getMomentComments(getActivity(), homePage.getMoment().get_id());
            adapter.setComments(comments);
            adapter.notifyDataSetChanged();
            updateEmptyTips();
        }
    }

    /**
     * Leaving resets lastReadTime and drops the markers and local comments. The next first load or
     * refresh reads the stored time again.
     */
    public void onEvent(Events.NamedPosition namedPosition) {
        if (namedPosition != null && getActivity() != null && homePage != null && homePage.getMoment().get_id().equals(namedPosition.getName())) {
            homePage.setEntered(false);
            if (!isFirstTab() || adapter == null) {
                return;
            }
            lastReadTime = 0L;
            for (MomentDiscuss discuss : adapter.getDiscusses()) {
                discuss.setIsNew(false);
            }
            adapter.setComments(null);
            adapter.notifyDataSetChanged();
            updateEmptyTips();
        }
    }

    /**
     * Only type 1 comments for this moment are handled, and only on the first tab when logged in
     * and entered.
     */
    public void onEventMainThread(CommentSendEvent event) {
        if (getActivity() == null || !isFirstTab() || event.getComment().getType() != 1 || !AccountManager.getInstance().isLoggedIn() || homePage == null || !event.getComment().getMomentId().equals(homePage.getMoment().get_id())) {
            return;
        }
        if (!homePage.isEntered()) {
            return;
        }
        // On success, the event content becomes the comment's id before the comment is added or
        // updated.
        if (event.getStatus() == CommentSendEvent.SendStatus.SUCCESS) {
            event.getComment().setCommentId(event.getContent());
        }
        adapter.addOrUpdateComment(event.getComment());
        updateEmptyTips();
    }
}
