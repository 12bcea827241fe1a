package cn.welsadex.course.common.widget.listview.pulltorefresh;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * Pull-to-refresh list: pulling down at the top shows the refresh header, pulling up at the end
 * (or tapping the footer) loads more. The owner ends each with stopRefresh() / stopLoadMore(), or
 * showLoadMoreFailed() so a tap on the footer retries.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called when the user releases a pull far enough (onRefresh) or asks for the next page
     * (onLoadMore).
     */
    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    /** A pull moves the header by 1/1.8 of the finger distance. */
    private static final float OFFSET_RATIO = 1.8f;
    /** Footer pull-up distance in dp that triggers load more on release. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;
    private int scrollDuration = 400;
    private OnScrollListener scrollListener;
    private OnXListViewListener listViewListener;

    private XListViewHeader header;
    private XListViewFooter footer;
    private boolean enablePullRefresh = true;
    private boolean refreshing = false;
    private boolean enablePullLoad = false;
    private boolean loadingMore = false;
    private boolean loadMoreFailed = false;
    private boolean footerAdded = false;
    private int totalItemCount;
    private int pullLoadDelta;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The list listens to its own scrolling; an outside listener is chained in onScroll.
        super.setOnScrollListener(this);
        pullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);

        header = new XListViewHeader(context);
        addHeaderView(header);

        footer = new XListViewFooter(context);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        header.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            footer.hide();
        } else {
            loadingMore = false;
            loadMoreFailed = false;
            footer.show();
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setXListViewListener(OnXListViewListener listener) {
        listViewListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Shows the refreshing header without calling onRefresh; the caller starts its own load.
     */
    public void startRefresh() {
        if (!enablePullRefresh || refreshing) {
            return;
        }
        refreshing = true;
        header.setState(XListViewHeader.STATE_REFRESHING);
        setPullHeight(getRefreshHeight());
    }

    /**
     * Ends a refresh. Does nothing when no refresh is running.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            onRefreshComplete();
        }
    }

    /**
     * The step taken when a refresh ends: the header goes back to normal and shrinks away.
     */
    protected void onRefreshComplete() {
        header.setState(XListViewHeader.STATE_NORMAL);
        resetHeaderHeight();
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * Ends a load-more that failed: the footer says so, and a tap on it tries again.
     */
    public void showLoadMoreFailed() {
        loadingMore = false;
        loadMoreFailed = true;
        footer.setState(XListViewFooter.STATE_FAILED);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    protected int getHeaderState() {
        return header.getState();
    }

    protected int getFooterState() {
        return footer.getState();
    }

    // ---- pull height: the refresh header by default; subclasses may stretch another view ----

    protected int getPullHeight() {
        return header.getVisibleHeight();
    }

    protected void setPullHeight(int height) {
        header.setVisibleHeight(height);
    }

    /** Height kept while refreshing. */
    protected int getRefreshHeight() {
        return header.getContentHeight();
    }

    /** A release beyond this pull height starts a refresh. */
    protected int getReleaseHeight() {
        return header.getContentHeight();
    }

    protected void updateHeaderHeight(float delta) {
        setPullHeight((int) delta + getPullHeight());
        if (enablePullRefresh && !refreshing) {
            header.setState(getPullHeight() > getReleaseHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // keeps the top in view while the header grows
        setSelection(0);
    }

    /**
     * Shrinks the pull back: to the refreshing height while a refresh runs, else to nothing.
     */
    protected void resetHeaderHeight() {
        int height = getPullHeight();
        if (height <= 0) {
            return;
        }
        int finalHeight = refreshing ? getRefreshHeight() : 0;
        if (refreshing && height <= finalHeight) {
            return;
        }
        scrollBack = SCROLLBACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, scrollDuration);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footer.getBottomMargin() + (int) delta;
        if (enablePullLoad && !loadingMore) {
            footer.setState(height > pullLoadDelta ? XListViewFooter.STATE_READY
                    : (loadMoreFailed ? XListViewFooter.STATE_FAILED : XListViewFooter.STATE_NORMAL));
        }
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLLBACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, scrollDuration);
            invalidate();
        }
    }

    private void startRefreshing() {
        refreshing = true;
        header.setState(XListViewHeader.STATE_REFRESHING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!enablePullLoad || loadingMore) {
            return;
        }
        loadingMore = true;
        loadMoreFailed = false;
        footer.setState(XListViewFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getPullHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // the tracked finger may change; take a fresh baseline on the next move
                lastY = -1;
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !refreshing && getPullHeight() > getReleaseHeight()) {
                        startRefreshing();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (enablePullLoad && footer.getBottomMargin() > pullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLLBACK_HEADER) {
                setPullHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // remembered to tell when the last row, the footer, is in view
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new XListViewSavedState(super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof XListViewSavedState) {
            super.onRestoreInstanceState(((XListViewSavedState) state).getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The list's saved state, wrapped so subclasses can add theirs after it in the parcel.
     */
    public static class XListViewSavedState extends BaseSavedState {

        public XListViewSavedState(Parcelable superState) {
            super(superState);
        }

        public XListViewSavedState(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<XListViewSavedState> CREATOR = new Parcelable.Creator<XListViewSavedState>() {
            @Override
            public XListViewSavedState createFromParcel(Parcel in) {
                return new XListViewSavedState(in);
            }

            @Override
            public XListViewSavedState[] newArray(int size) {
                return new XListViewSavedState[size];
            }
        };
    }
}
