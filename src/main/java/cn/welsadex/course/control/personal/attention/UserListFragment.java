/*
 * Shows a paged list of users for one profile: either the users it follows or its fans, chosen by
 * the find tag, with loading, failed and empty states. Every list request goes through loadData,
 * which asks the friend API for a 20-user window and passes a Float request type. The shared
 * callback uses that type to decide whether to replace or append to the users list and which
 * list-view spinner to stop. The users list outlives the view, so a recreated view shows the held
 * data instead of loading again. EventBus sync events refresh or patch the list when follows
 * change. A follow message is sent once, when the logged-in user first opens their own fans list.
 */
package cn.welsadex.course.control.personal.attention;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users that a user follows, or the user's fans.
 */
public class UserListFragment extends BaseFragment implements XListView.OnXListViewListener {

    // Request tags: initial load, pull-to-refresh and load more.
    private static final Float INIT_LOAD_TYPE = 0.1f;
    private static final Float REFRESH_TYPE = 0.2f;
    private static final Float LOAD_MORE_TYPE = 0.3f;
    private View rootView;
    private XListView listView;
    private UserListAdapter adapter;
    /**
     * Stays null until the first successful load. loadIfEmpty and showDataIfLoaded read null as
     * nothing fetched yet, while an empty list means a load returned no users.
     */
    private List<BaseUser> users = null;
    private String userId;
    /**
     * A value of 0 selects adapter mode 11 and any other value mode 12. The value 1 also changes
     * how loadData counts the load-more offset.
     */
    private int listType = 0;
    private View loadingView;
    private View failedView;
    private View contentView;
    private View emptyHintView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    /**
     * Cleared by the first onShow, so followFansIfNeeded runs at most once per fragment instance.
     */
    private boolean firstLoad = true;
    /**
     * Whether the last successful page held a full 20 users; kept across view recreation.
     */
    private boolean hasMorePages = false;
    /**
     * Shared by every list request. The tag it receives is cast to Float and compared with the
     * three request types, so loadData must pass one of them.
     */
    private BaseApi.ApiCallback<List<BaseUser>> callback = new BaseApi.ApiCallback<List<BaseUser>>() {

        @Override
        public void onSuccess(List<BaseUser> response, Object tag) {
            onUsersLoaded(response, tag);
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            Float tagType = (Float) tag;
            // The refresh header is stopped on every failure. A failed load more then marks the
            // footer failed, a failed first load swaps in the failed view, and a failed refresh
            // leaves the current list as it is.
            listView.stopRefresh();
            if (tagType.equals(LOAD_MORE_TYPE)) {
                listView.showLoadMoreFailed();
            } else if (tagType.equals(INIT_LOAD_TYPE)) {
                showFailedView();
            }
        }

        public void onUsersLoaded(List<BaseUser> response, Object tag) {
            Float tagType = (Float) tag;
            if (response == null) {
                // A null body takes the error path with the same tag, so a first load that returns
                // null shows the failed view.
                onError(new Exception(" response is null "), tag);
            } else {
                if (users == null) {
                    users = new ArrayList<BaseUser>();
                }
                Logger.debug("UserListFragment", " onSuccess" + tagType);
                // First load and refresh replace the list; load more appends. Example: with 20
                // users held, a load more returning 20 gives 40, and a refresh returning 5 gives
                // 5.
                if (tagType.equals(INIT_LOAD_TYPE) || tagType.equals(REFRESH_TYPE)) {
                    users.clear();
                }
                users.addAll(response);

                // These checks compare Float objects by identity. They match only when the
                // callback hands back the same constant object that was passed to loadData, unlike
                // the equals checks above.
                if (tagType == LOAD_MORE_TYPE) {
                    listView.stopLoadMore();
                } else if (tagType == REFRESH_TYPE) {
                    listView.stopRefresh();
                }
                Logger.debug("UserListFragment", " setPullLoadEnable " + (response.size() == 20));
                // A page shorter than 20 is taken as the last one: 20 users turns load more on,
                // while 19 or 0 turns it off. The field keeps the flag so a recreated view can
                // restore it.
                hasMorePages = response.size() == 20;
                listView.setPullLoadEnable(hasMorePages);
                showUsers(users);
                // Only the first load swaps the loading view for the list. Refresh and load more
                // happen while the list is already shown.
                if (tagType.equals(INIT_LOAD_TYPE)) {
                    showDataView();
                }

                // The hint is a list header, so it appears above the list rather than replacing
                // it.
                if (users.isEmpty()) {
                    emptyHintView.setVisibility(View.VISIBLE);
                } else {
                    emptyHintView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The find tag stored here decides following versus fans everywhere. loadData treats only
     * "attention_fragment" as following, and followFansIfNeeded acts only for "fans_fragment".
     */
    public static UserListFragment newInstance(String userId, int type, String tag) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putInt("type", type);
        fragment.putFindTag(args, tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests users from start to start + 20. Only load more moves start past 0, so first load
     * and refresh always ask for the first page.
     */
    private void loadData(Float type) {
        int start = 0, end = 0;
        if (type.equals(LOAD_MORE_TYPE)) {

            if (users != null) {
                // With list type 1, the offset counts only users flagged by isMyAttent, not the
                // whole list. Example: 20 held with 17 flagged gives start 17 and end 37. Other
                // types use the full size, so 20 held gives 20 to 40.
                if (1 == listType) {
                    int i = 0;
                    for (BaseUser user : users) {
                        if (user.isMyAttent()) {
                            i++;
                        }
                    }
                    start = i;
                } else {
                    start = users.size();
                }

            }

        }
        end = start + 20;
        // The viewer's id is sent only when logged in and is null otherwise; this.userId is the
        // profile whose list is shown.
        String userId = null;
        if (isLoggedIn()) {
            userId = AccountManager.getInstance().getUserId();
        }
        if (getFindTag().equals("attention_fragment")) {
            FriendApi.getInstance().loadFollowing(start, end, userId, this.userId, callback, type);
        } else {
            FriendApi.getInstance().loadFans(start, end, userId, this.userId, callback, type);
        }

    }

    private void showUsers(List<BaseUser> users) {
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    private void addEmptyHint() {
        // Inflated against the list view without attaching, then added as a header so it scrolls
        // with the list.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_homepage_no_content_hint, listView, false);
        emptyHintView = v.findViewById(R.id.no_content_hint_view);
        emptyImageView = (ImageView) v.findViewById(R.id.no_content_hint_imageview);
        emptyTextView = (TextView) v.findViewById(R.id.no_content_hint_textview);
        emptyImageView.setImageResource(
                getFindTag().equals("attention_fragment") ? R.drawable.empty_attent : R.drawable.empty_fans);
        // The wording differs when the profile is the logged-in user's own. userId must be
        // non-null when this check runs.
        if (isLoggedIn() && userId.equals(AccountManager.getInstance().getUserId())) {
            emptyTextView.setText(getString(
                    getFindTag().equals("attention_fragment") ? R.string.empty_attent : R.string.empty_fans));
        } else {
            emptyTextView.setText(getString(
                    getFindTag().equals("attention_fragment") ? R.string.empty_attent_other : R.string.empty_fans_other));
        }
        // Places the hint near mid-screen: half the screen height minus my_course_top. Example: a
        // 1920 px screen with a 200 px dimension gives a 760 px top margin.
        ViewMarginUtils.setMargins(emptyHintView, 0, (int) ((ScreenUtils2.getScreenHeight(
                        getActivity()) / 2) - getResources().getDimension(
                R.dimen.my_course_top)), 0, 0);
        listView.addHeaderView(v);
        // On a recreated view, a loaded but empty list shows the hint again; while nothing is
        // loaded, it stays hidden.
        emptyHintView.setVisibility(users != null && users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only for the logged-in user's own fans list. On success it posts a ScrollEvent; errors
     * are only printed.
     */
    private void followFansIfNeeded() {
        if (getFindTag().equals("fans_fragment")) {
            if (!AccountManager.getInstance().isLoggedIn()) {//用户没有登录，不自动发送回访消息
                return;
            }
            if (userId.equals(AccountManager.getInstance().getUserId())) {
                FriendApi.getInstance().sendFollowMessage(AccountManager.getInstance().getUserId(),
                        AccountManager.getInstance().getToken(), new BaseApi.ApiCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean response, Object tag) {
                                onFollowMessageSent(response, tag);
                            }

                            @Override
                            public void onError(Exception e, Object tag) {
                                e.printStackTrace();
                            }

                            public void onFollowMessageSent(Boolean response, Object tag) {
                                EventBus.getDefault().post(new Events.ScrollEvent());
                            }
                        }, "UserListFragment");
            }
        }
    }

    /**
     * Runs from both onAttach and onCreate. A missing type argument defaults to 1.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        userId = bundle.getString("user_id");
        listType = bundle.getInt("type", 1);
    }

    private void showDataIfLoaded() {
        if (users != null) {
            showDataView();
        }
    }

    /**
     * Loads only when no list has ever arrived, so recreating the view or retrying after a success
     * does not fetch again.
     */
    private void loadIfEmpty() {
        if (users == null) {
            loadData(INIT_LOAD_TYPE);
        }
    }

    private void refreshAdapter() {
        if (users != null) {
            showUsers(users);
        }
    }

    /**
     * Each of these three helpers leaves exactly one state view visible. INVISIBLE keeps the
     * hidden views' layout space.
     */
    private void showDataView() {
        Logger.debug("UserListFragment", "show data view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

    private void showFailedView() {
        Logger.debug("UserListFragment", "show failed view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        Logger.debug("UserListFragment", "show loading view");
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (firstLoad) {
            firstLoad = false;
            followFansIfNeeded();
        }
    }

    @Override
    public String getPageName() {
        return "UserListFragment";
    }

    @Override
    public void onRefresh() {
        loadData(REFRESH_TYPE);
    }

    @Override
    public void onLoadMore() {
        Logger.debug("UserListFragment", " load more");
        loadData(LOAD_MORE_TYPE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readArguments();
        Logger.debug("UserListFragment", " onAttach to activity");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
        // Registered from onCreate until onDestroy, so events keep arriving while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        rootView = inflater.inflate(R.layout.fragment_userlist, container, false);
        listView = (XListView) rootView.findViewById(R.id.userlist_listview);
        contentView = listView;
        loadingView = rootView.findViewById(R.id.loading_view);
        failedView = rootView.findViewById(R.id.load_failed_view);
        addEmptyHint();
        if (listType == 0) {
            adapter = new UserListAdapter(getActivity(), 11);
        } else {
            adapter = new UserListAdapter(getActivity(), 12);
        }
        listView.setAdapter(adapter);
        // Load more is on only when the last page held a full 20.
        listView.setPullLoadEnable(hasMorePages);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // The retry tap does nothing when the network check fails. Otherwise it shows loading and
        // reloads only if no list was ever loaded.
        failedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cn.welsadex.course.utils.NetworkUtil.checkNetworkAndShowToast(getActivity())) {
                    showLoadingView();
                    loadIfEmpty();
                }
            }
        });
        // Order matters on recreation. The loading view comes first, then a load only if users is
        // still null. After that, a held list is put into the new adapter and the content is shown
        // at once.
        showLoadingView();
        loadIfEmpty();
        refreshAdapter();
        showDataIfLoaded();
        Logger.debug("UserListFragment", " onCreate view");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Delivered by EventBus on the posting thread and ignored when logged out. On the viewer's own
     * following list, ADD or INGORE_ADD refreshes from the first page. Any other action, and every
     * action on the own fans list, is passed to the adapter. On another user's profile, an event
     * tagged with that profile's id refreshes its fans list.
     */
    public void onEvent(SyncEvent event) {
        if (event == null) {
            return;
        }
        if (!isLoggedIn()) {
            return;
        }
        if (userId.equals(AccountManager.getInstance().getUserId())) {
            if (getFindTag().equals("attention_fragment") && (event.getAction() == SyncEvent.SyncAction.ADD
                    || event.getAction() == SyncEvent.SyncAction.INGORE_ADD)) {
                loadData(REFRESH_TYPE);
            } else {
                adapter.onAttentionChanged(event);
            }
        } else if (userId.equals(event.getTag())) {
            if (getFindTag().equals("fans_fragment")) {
                loadData(REFRESH_TYPE);
            }
        }
    }

    /**
     * Scrolls to the top only when the holder's value matches this fragment's find tag and a view
     * exists.
     */
    public void onEventMainThread(Events.ValueHolder holder) {
        if (holder.value.equals(getFindTag())) {
            if (listView != null) {
                ListViewUtils.scrollToPosition(listView, 0);
            }
        }
    }

}
