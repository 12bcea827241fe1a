/*
 * Loads the user's discussion messages from MessageApi in pages of 20 and shows them in a
 * pull-to-refresh XListView. It switches among loading, data, failure, empty and not-logged-in
 * views. Each request passes one of the three Float load-type constants as the callback argument,
 * and the callback uses it to decide whether to reset the offset, clear the list, stop the refresh
 * or load-more indicator, or pick the initial view. A null messages list means no successful load
 * has happened yet; loadIfEmpty, the retry click and onCreateView rely on this. Messages are
 * marked read on the first onShow and after every successful refresh.
 */
package cn.welsadex.course.control.message.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class to display discussion messages.
 */
public class DiscussFragment extends BaseFragment implements XListView.OnXListViewListener {

    /** The value sent to callback in order to indicate the load type: init. */
    private static final Float TYPE_INIT = 0.1F;
    /** The value sent to callback in order to indicate the load type: refresh. */
    private static final Float TYPE_REFRESH = 0.2F;
    /** The value sent to callback in order to indicate the load type: load more. */
    private static final Float TYPE_LOAD_MORE = 0.3F;

    private View loadFailedView;
    private View loadingView;
    private View contentView;
    private View noContentView;
    private ImageView noContentImage;
    private TextView noContentHint;
    private XListView listView;
    /** The message data for this fragment. */
    private List<MsgBaseEntity> messages;
    /**
     * Index of the next page to request; it grows by each response's size and is reset by a
     * successful refresh. Example: an init returning 20 makes it 20, then a load more returning 7
     * makes it 27.
     */
    private int offset = 0;
    /** The adapter providing the view for discuss messages shown in listview. */
    private CommentListAdapter adapter;

    /**
     * The callback class to receive loaded discussion messages.
     */
    private BaseApi.ApiCallback<List<MsgBaseEntity>> callback = new BaseApi.ApiCallback() {

        // A null response is routed to onError with the same load type, so the caller sees it as a
        // failure.
        public void handleResponse(List<MsgBaseEntity> response, Object args) {
            Float type = (Float) args;
            if (response == null) {
                onError(new Exception(" response is null "), args);
                return;
            } else if (messages == null) {
                messages = new ArrayList<MsgBaseEntity>();
            }
            // A successful refresh restarts offset at 0, so after this step it equals the size of
            // the new first page.
            if (type.equals(TYPE_REFRESH)) {
                offset = 0;
            }
            offset += response.size();
            // Init and refresh replace the whole list, while load more appends to it.
            if (type.equals(TYPE_INIT) || type.equals(TYPE_REFRESH)) {
                messages.clear();
            }

            messages.addAll(response);
            // A load more ends the footer spinner. A refresh ends the header spinner and also
            // clears the unread state on the server and locally.
            if (type == TYPE_LOAD_MORE) {
                listView.stopLoadMore();
            } else if (type == TYPE_REFRESH) {
                listView.stopRefresh();
                markMessageRead();
            }
            // A full page of 20 suggests more may exist, so load more stays enabled. A short page,
            // e.g. 7 items, turns it off until a later full page turns it back on.
            listView.setPullLoadEnable(response.size() == 20);
            adapter.setEntities(messages);
            adapter.notifyDataSetChanged();
            // The view is switched only after the initial load; refresh and load more leave the
            // current view showing.
            if (type.equals(TYPE_INIT)) {
                showContentOrEmpty();
            }
        }

        @Override
        public void onError(Exception e, Object args) {
            e.printStackTrace();
            Float type = (Float) args;
            // stopRefresh is called for every load type, so a failed refresh still hides its
            // header. A failed refresh keeps the previously loaded list on screen.
            listView.stopRefresh();

            if (type.equals(TYPE_LOAD_MORE)) {
                listView.showLoadMoreFailed();
            } else if (type.equals(TYPE_INIT)) {
                showFailedView();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object result, Object args) {
            handleResponse((List<MsgBaseEntity>) result, args);
        }
    };
    /**
     * Makes onShow mark messages read only the first time the fragment is shown.
     */
    private boolean firstShow = true;

    /**
     * Load discussion messages.
     * @param loadType can be TYPE_INIT, TYPE_LOAD_MORE or TYPE_REFRESH.
     */
    private void loadData(Float loadType) {
        // Load more continues from offset, while refresh always asks for the first page. Init
        // starts from offset, which is still 0 before any success.
        int start = offset;
        if (loadType == TYPE_REFRESH) {
            start = 0;
        }
        // The request covers 20 items, e.g. start 20 gives end 40, matching the page size checked
        // in handleResponse.
        int end = start + 20;
        MessageApi.getInstance().fetchDiscussionMessages(AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(), start, end, callback, loadType);
    }

    /**
     * If there is no message data available, load them from server.
     */
    private void loadIfEmpty() {
        // Once any load has succeeded, even with zero messages, this does nothing; only the null
        // state triggers a request.
        if (messages == null) {
            loadData(TYPE_INIT);
        }
    }

    /**
     * Refresh adapter to display discussion messages.
     */
    private void refreshAdapter() {
        // Re-binds messages that already exist, so a recreated view shows them without another
        // request; before the first load it does nothing.
        if (messages != null) {
            adapter.setEntities(messages);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Show the no content view or the data view, depending on the loaded messages.
     */
    private void showContentOrEmpty() {
        // With no data loaded yet this leaves the current view, such as the loading view,
        // unchanged.
        if (messages != null) {
            if (messages.isEmpty()) {
                showEmptyView();
            } else {
                showDataView();
            }
        }
    }

    /**
     * Show the comment list and hide the other views.
     */
    private void showDataView() {
        Logger.debug("DiscussFragment", "show data view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        loadFailedView.setVisibility(View.INVISIBLE);
        noContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the load failed view.
     */
    private void showFailedView() {
        Logger.debug("DiscussFragment", "show failed view");
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadFailedView.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Show loading view.
     */
    private void showLoadingView() {
        Logger.debug("DiscussFragment", "show loading view");
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadFailedView.setVisibility(View.INVISIBLE);
        noContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Show no content view.
     */
    private void showEmptyView() {
        Logger.debug("DiscussFragment", "show no content view");
        // The empty state and the not-logged-in state share noContentView, so each sets its own
        // hint text and image before showing it.
        noContentHint.setText(R.string.no_discuss_msg);
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadFailedView.setVisibility(View.INVISIBLE);
        noContentView.setVisibility(View.VISIBLE);
        noContentImage.setBackgroundResource(R.drawable.empty_discuss_view);
        noContentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Show no account/not logged in view.
     */
    private void showNotLoggedInView() {
        noContentHint.setText(R.string.no_login);
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        loadFailedView.setVisibility(View.INVISIBLE);
        noContentView.setVisibility(View.VISIBLE);
        noContentImage.setBackgroundResource(R.drawable.loadfailed_icon);
        noContentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Mark messages to be read.
     */
    private void markMessageRead() {
        Logger.debug("DiscussFragment", "markMessageRead");
        // Clears the server's unread flag for the "discussion" category, resets the stored unread
        // comment count for this user to 0, and posts a ClickEvent on the default EventBus.
        MessageApi.getInstance().markAllRead(
                AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(), "discussion");
        // remove unread comment count
        UnreadCountStorage.setCommentCount(getActivity(), AccountManager.getInstance().getUserId(), 0);
        EventBus.getDefault().post(new Events.ClickEvent());
    }

    @Override
    public void onShow() {
        super.onShow();
        Logger.info("DiscussFragment", "onShow " + firstShow);
        if (firstShow) {
            markMessageRead();
        }
        firstShow = false;
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from the first page; handleResponse then resets offset and replaces the
        // list.
        loadData(TYPE_REFRESH);
    }

    @Override
    public String getPageName() {
        return "DiscussFragment";
    }

    @Override
    public void onLoadMore() {
        // Load more requests the next 20 items from the current offset.
        loadData(TYPE_LOAD_MORE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_center_discuss, container, false);
        // set xlistview
        listView = (XListView) rootView.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        // set views
        loadFailedView = rootView.findViewById(R.id.load_failed_view);
        loadingView = rootView.findViewById(R.id.loading_view);
        // The list itself acts as the content view, so showing data just makes the list visible.
        contentView = listView;
        noContentView = rootView.findViewById(R.id.common_no_content_view);
        noContentImage = (ImageView) noContentView.findViewById(R.id.common_no_content_imageview);
        noContentHint = (TextView) noContentView.findViewById(R.id.common_no_content_hint_text);

        // set adapter
        adapter = new CommentListAdapter(getActivity());
        listView.setAdapter(adapter);

        loadFailedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the network check fails, a toast is shown and the failure view stays.
                // Otherwise loading restarts, but only if no load has succeeded yet.
                if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
                    showLoadingView();
                    loadIfEmpty();
                }
            }
        });

        // For a logged-in user the loading view appears first. refreshAdapter and
        // showContentOrEmpty then swap it for retained data at once, and when no data is held yet
        // the callback switches views later.
        if (AccountManager.getInstance().isLoggedIn()) {
            showLoadingView();
            loadIfEmpty();
            refreshAdapter();
            showContentOrEmpty();
        } else {
            showNotLoggedInView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
