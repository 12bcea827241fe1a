/*
 * Shows the signed-in user's system notifications in a pull-to-refresh list, fetched from
 * MessageApi in pages of 20. Each request carries one of three Float tags (init, refresh, load
 * more). The tag comes back to the shared requestCallback, which uses it to decide whether to
 * clear or append to the messages list and which spinner to stop. The same list is handed to
 * NotificationAdapter, so its deletes change it too. Loading, content, failed and empty screens
 * are switched by visibility. Viewing the list marks system messages read on the server, in local
 * storage and through an EventBus event.
 */
package cn.welsadex.course.control.message.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MessageApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示通知列表
 */
public class NotificationFragment extends BaseFragment implements XListView.OnXListViewListener {


    /**
     * Tags sent with each request and handed back to requestCallback to tell which kind of load
     * finished. Their values only need to be distinct.
     */
    private static final Float TYPE_INIT = 0.1f;
    private static final Float TYPE_REFRESH = 0.2f;
    private static final Float TYPE_LOAD_MORE = 0.3f;

    private XListView listView;
    private NotificationAdapter adapter;

    private View contentView;
    private View failedView;
    private View loadingView;
    private View emptyView;

    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Limits onShow to marking messages read on the first showing only.
     */
    private boolean firstShow = true;

    /**
     * Stays null until the first successful load, which is how loadInitialData and updateView tell
     * that nothing has arrived yet.
     */
    private List<MsgBaseEntity> messages;

    /**
     * Requests one page of 20 starting at the rows listed. For example, 40 rows ask for 40 to 60. A
     * refresh restarts from 0. The list is shared with the adapter, whose deletes shorten it.
     */
    private void loadData(Float type) {
        int start = type == TYPE_REFRESH || messages == null ? 0 : messages.size();
        int end = start + 20;
        MessageApi.getInstance().fetchSystemMessages(
                AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(),
                start, end,
                requestCallback, type
        );
    }

    private void loadInitialData() {
        // Skips the request when messages already exist, such as when the view is rebuilt after a
        // load; showCachedData displays them instead.
        if (messages == null) {
            loadData(TYPE_INIT);
        }
    }

    private void showCachedData() {
        if (messages != null) {
            adapter.setEntities(messages);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateView() {
        // While messages is null the current screen, usually the loading one, is kept.
        if (messages != null) {
            if (messages.isEmpty()) {
                showEmptyView();
            } else {
                showDataView();
            }
        }
    }

    private BaseApi.ApiCallback<List<MsgBaseEntity>> requestCallback = new BaseApi.ApiCallback<List<MsgBaseEntity>>() {
        @Override
        public void onSuccess(List<MsgBaseEntity> response, Object o) {
            Float type = (Float) o;
            // A null response is handled as a failure carrying the same tag, so on the init path
            // it shows the failed screen.
            if (response == null) {
                onError(new Exception(" response is null "), o);
            } else {
                if (messages == null) {
                    messages = new ArrayList<MsgBaseEntity>();
                }

                // Init and refresh replace the list, while load more appends: 20 rows plus a page
                // of 7 gives 27.
                if (type.equals(TYPE_INIT) || type.equals(TYPE_REFRESH)) {
                    messages.clear();
                }
                messages.addAll(response);

                if (type == TYPE_LOAD_MORE) {
                    listView.stopLoadMore();
                } else if (type == TYPE_REFRESH) {
                    listView.stopRefresh();
                    markAsRead();
                }
                // Paging stays enabled only after a full page. A page of 20 keeps it on; a page of
                // 7 means the end was reached.
                listView.setPullLoadEnable(response.size() == 20);

                adapter.setEntities(messages);
                adapter.notifyDataSetChanged();

                // Only the first load switches between the data and empty screens; later loads
                // keep the screen already shown.
                if (type.equals(TYPE_INIT)) {
                    updateView();
                }
            }
        }

        @Override
        public void onError(Exception error, Object params) {
            error.printStackTrace();

            Float type = (Float) params;
            // The refresh spinner is stopped on every failure. A failed refresh otherwise leaves
            // the list as it was.
            listView.stopRefresh();

            if (type.equals(TYPE_LOAD_MORE)) {
                listView.showLoadMoreFailed();
            } else if (type.equals(TYPE_INIT)) {
                showFailedView();
            }
        }
    };

    private void showDataView() {
        Logger.debug("NotificationFragment", "show data view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showFailedView() {
        Logger.debug("NotificationFragment", "show failed view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showLoadingView() {
        Logger.debug("NotificationFragment", "show loading view");
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        //显示空内容
        emptyImage.setVisibility(View.VISIBLE);
        emptyImage.setBackgroundResource(R.drawable.message_center_no_notification_image);
        emptyText.setText(R.string.no_notification_msg);
    }

    private void showNotLoginView() {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);

        emptyText.setText(R.string.no_login);
        emptyImage.setBackgroundResource(R.drawable.loadfailed_icon);
        emptyImage.setVisibility(View.VISIBLE);
    }

    // ----------------------------------------------------------
    //  Override Methods
    // ----------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center_notificate, container, false);

        listView = (XListView) view.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        failedView = view.findViewById(R.id.load_failed_view);
        loadingView = view.findViewById(R.id.loading_view);
        // The list itself is the content view that the show methods toggle.
        contentView = listView;
        emptyView = view.findViewById(R.id.common_no_content_view);
        emptyImage = (ImageView) emptyView.findViewById(R.id.common_no_content_imageview);
        emptyText = (TextView) emptyView.findViewById(R.id.common_no_content_hint_text);


        adapter = new NotificationAdapter(getActivity());
        listView.setAdapter(adapter);

        // Retries only when the network check passes. After a failed init messages is still null,
        // so loadInitialData requests again.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
                    showLoadingView();
                    loadInitialData();
                }
            }
        });

        // A first visit starts the load behind the loading screen. A rebuilt view that already has
        // messages shows them at once, and updateView replaces the loading screen.
        if (AccountManager.getInstance().isLoggedIn()) {
            showLoadingView();
            loadInitialData();
            showCachedData();
            updateView();
        } else {
            // No request is made; the empty view shows the not-logged-in hint.
            showNotLoginView();
        }

        return view;
    }

    /**
     * Tells the server that all system messages are read, zeroes this user's stored unread count,
     * and posts a ClickEvent to EventBus subscribers.
     */
    private void markAsRead() {
        MessageApi.getInstance().markAllRead(AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(), "system");
        UnreadCountStorage.setNotifyCount(getActivity(), AccountManager.getInstance().getUserId(), 0);
        EventBus.getDefault().post(new Events.ClickEvent());
    }

    @Override
    public void onShow() {
        super.onShow();
        if (firstShow) {
            markAsRead();
        }
        firstShow = false;
        Logger.info("NotificationFragment", "onShow");
    }

    @Override
    public void onRefresh() {
        // Starts over at row 0 and, on success, marks everything read.
        loadData(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadData(TYPE_LOAD_MORE);
    }

    @Override
    public String getPageName() {
        return "DiscussNotificateFragment";
    }

}
