/*
 * Shows the user's like and favorite messages in a pull-to-refresh XListView with pages of 20,
 * using the loading, data, failure and hint views that LoadSwipeBackActivity provides. onCreate
 * marks these messages read, shows the loading view and sends an init request. Each request
 * carries 0.1F, 0.2F or 0.3F (init, refresh, load more) as the callback argument. The callback
 * uses that value to stop the matching indicator, decide whether to clear or append, and, after
 * init only, choose between the empty and data views. The next page's start index is taken from
 * the adapter's current item count, so no separate offset is kept.
 */
package cn.welsadex.course.control.message.likefavorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MessageApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.push.UnreadCountStorage;
import cn.welsadex.course.domain.entity.message.MsgBaseEntity;
import cn.welsadex.course.utils.Logger;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity class show like/favorite comments.
 */
public class LikeFavoriteActivity extends LoadSwipeBackActivity implements View.OnClickListener, XListView.OnXListViewListener {

    private LImageRTextTitle titleBar;
    /** The like/favorite messages for this activity. */
    private List<MsgBaseEntity> messages;
    /** The adapter providing the view for comments shown in listview. */
    private LikeFavoriteAdapter adapter;
    private XListView listView;
    private ImageView emptyIcon;
    private TextView emptyHint;

    /**
     * The callback class to receive loaded like/favorite messages.
     * The request type is 0.1 for init, 0.2 for refresh and 0.3 for load more.
     */
    private BaseApi.ApiCallback<List<MsgBaseEntity>> callback = new BaseApi.ApiCallback() {
        public void handleResponse(List<MsgBaseEntity> response, Object args) {
            if (response == null) {
                onError(new Exception(" response is null "), args);
                return;
            }
            float requestType = (Float) args;
            // Load more (0.3F) stops the footer indicator. Refresh (0.2F) stops the header
            // indicator and marks messages read again.
            if (requestType == 0.3F) {
                listView.stopLoadMore();
            } else if (requestType == 0.2F) {
                listView.stopRefresh();
                markMessageRead();
            }
            // The list is created lazily on the first successful response.
            if (messages == null) {
                messages = new ArrayList<MsgBaseEntity>();
            }

            // Init and refresh replace the list, so a refresh returning 5 items leaves exactly 5.
            if (requestType == 0.1F || requestType == 0.2F) {
                messages.clear();
            }

            messages.addAll(response);

            // Load more stays enabled only after a full page of 20; a shorter page disables it.
            listView.setPullLoadEnable(response.size() == 20);

            adapter.setItems(messages);
            adapter.notifyDataSetChanged();
            // Only the initial load picks the empty or data view, based on the adapter's count
            // after the new items were set; later loads keep the current view.
            if (requestType == 0.1F) {
                if (adapter != null && adapter.getCount() == 0) {
                    showEmptyView();
                } else {
                    showDataView();
                }
            }
        }

        @Override
        public void onError(Exception e, Object args) {
            e.printStackTrace();
            // A failed load more shows the footer failure, a failed refresh just stops the header
            // and keeps the list, and a failed init shows the failure view.
            if (((Float) args).floatValue() == 0.3F) {
                listView.showLoadMoreFailed();
            } else if (((Float) args).floatValue() == 0.2F) {
                listView.stopRefresh();
            } else if (((Float) args).floatValue() == 0.1F) {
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
     * Start this activity.
     */
    public static void start(Context context) {
        if (AccountManager.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, LikeFavoriteActivity.class));
        }
    }

    private void loadData(Float requestType) {
        int start = 0;
        // Init and refresh start at 0; load more continues after the items already in the adapter.
        // Example: with 20 items shown it requests 20 to 40.
        if ((requestType.floatValue() != 0.2F) && (requestType.floatValue() != 0.1F)) {
            start = adapter.getCount();
        }
        int end = start + 20;
        MessageApi.getInstance().fetchLikeMessages(AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(), start, end, callback, requestType);
    }

    /**
     * Initialize the title bar.
     */
    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setVisibility(View.GONE);
    }

    /**
     * Mark messages to be read.
     */
    private void markMessageRead() {
        Logger.debug("LikeFavoriteActivity", "markMessageRead");
        MessageApi.getInstance().markAllRead(AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getToken(), "like");
        // remove unread like count
        UnreadCountStorage.setLikeCollectionCount(this, AccountManager.getInstance().getUserId(), 0);
        EventBus.getDefault().post(new Events.ClickEvent());
    }

    /**
     * A retry reloads from scratch as an init request, so its result again decides between the
     * empty and data views.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadData(Float.valueOf(0.1F));
    }

    @Override
    public void onRefresh() {
        loadData(Float.valueOf(0.2F));
    }

    @Override
    public void onLoadMore() {
        loadData(Float.valueOf(0.3F));
    }

    @Override
    protected String getStatisticTag() {
        return "LikeFavoriteActivity";
    }

    /**
     * The hint view is shared with other hints, so the empty text and icon are set each time it is
     * shown.
     */
    protected void showEmptyView() {
        Logger.debug("LikeFavoriteActivity", "show no content view");
        emptyHint.setText(R.string.no_like_favorite);
        loadingView.setVisibility(View.INVISIBLE);
        dataView.setVisibility(View.INVISIBLE);
        loadFailedView.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.VISIBLE);
        emptyIcon.setBackgroundResource(R.drawable.empty_like_favorite);
        emptyIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center_like_favorite);
        initTitleBar();
        // set xlistview
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // set adapter
        adapter = new LikeFavoriteAdapter(this);
        listView.setAdapter(adapter);

        bindViews();
        // The empty icon and hint text are looked up inside hintView after bindViews(), and
        // showEmptyView fills them later.
        emptyIcon = (ImageView) hintView.findViewById(R.id.common_no_content_imageview);
        emptyHint = (TextView) hintView.findViewById(R.id.common_no_content_hint_text);
        // The list becomes the data view, so showing data reveals the list.
        setDataView(listView);
        // Opening the screen clears the unread like count on the server and locally before any
        // data arrives.
        markMessageRead();
        showLoadingView();
        // The first load is sent with 0.1F, which starts at index 0 and lets the callback choose
        // the initial view.
        loadData(Float.valueOf(0.1F));
    }
}
