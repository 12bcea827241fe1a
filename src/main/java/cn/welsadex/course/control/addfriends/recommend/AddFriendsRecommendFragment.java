/*
 * Shows a pull-to-refresh list of recommended users to follow. onCreateView builds the list, binds
 * the kept recommendUsers and starts a load. Each request carries a float tag, 0.1f for a full
 * load or reload and 0.2f for a pull, which callback uses to decide whether to replace the list
 * and what to clear on failure. Follow changes posted on EventBus reach the adapter through
 * onEvent.
 */
package cn.welsadex.course.control.addfriends.recommend;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi3;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.domain.entity.user.RecommendUser;
import cn.welsadex.course.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsRecommendFragment extends StateViewFragment implements XListView.OnXListViewListener {

    private View rootView = null;
    private XListView listView;

    private RecommendUserAdapter adapter;

    /**
     * Kept across view re-creation. The adapter is given this same list object, so clearing and
     * adding here changes what it draws once notified.
     */
    private List<RecommendUser> recommendUsers = new ArrayList<RecommendUser>();

    private BaseApi.ApiCallback<List<RecommendUser>> callback = new BaseApi.ApiCallback<List<RecommendUser>>() {

        @Override
        public void onSuccess(List<RecommendUser> data, Object param) {
            if (getActivity() != null) {
                float type = (Float) param;
                Logger.info("AddFriendsRecommendUserFragment", " onSuccess" + type);
                // Tag 0.1f, sent by the first load and reload, and tag 0.2f, sent by pull-to-refresh
                // and readFindTag, clear the list before adding. Any other tag appends to the kept list.
                if (type == 0.2f || type == 0.1f) {
                    recommendUsers.clear();
                }
                recommendUsers.addAll(data);
                if (type == 0.2f) {
                    listView.stopRefresh();
                }
                showUsers(recommendUsers);

                showContent();
            }
        }

        @Override
        public void onError(Exception e, Object param) {
            e.printStackTrace();
            if (getActivity() != null) {
                // A failed pull keeps the current rows; only the full-load tag swaps them for the
                // failure view.
                listView.stopRefresh();
                float type = (Float) param;
                if (type == 0.1f) {
                    showFailed();
                }
            }
        }
    };

    /**
     * The tag is passed through loadFollowUsers and comes back as param in callback.
     */
    private void loadRecommend(float type) {
        UserApi3.getInstance().loadFollowUsers(callback, type);
    }

    private void showUsers(List<RecommendUser> users) {
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        loadRecommend(0.2f);
    }

    @Override
    public String getPageName() {
        return "AddFriendsRecommendUserFragment";
    }

    @Override
    protected void onReload() {
        super.onReload();
        showLoading();
        loadRecommend(0.1f);
    }

    public void onEmpty() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.add_friend_recommend_fragment, container, false);
        listView = (XListView) rootView.findViewById(R.id.listview);
        adapter = new RecommendUserAdapter(getActivity(), 5);
        listView.setAdapter(adapter);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        initViews(rootView);
        setContentView(listView);
        // Binding the kept list first puts the previous rows on a recreated view; the 0.1f load
        // that follows then replaces them.
        showUsers(recommendUsers);
        showLoading();
        loadRecommend(0.1f);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Passes follow and unfollow sync events from any poster, this adapter's own follow taps
     * included, so rows keep the current state.
     */
    public void onEvent(SyncEvent event) {
        if (adapter != null) {
            adapter.onFriendEvent(event);
        }
    }

}
