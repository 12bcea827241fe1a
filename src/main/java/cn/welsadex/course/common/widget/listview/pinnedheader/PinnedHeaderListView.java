package cn.welsadex.course.common.widget.listview.pinnedheader;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

/**
 * XListView over a SectionedBaseAdapter that keeps the header of the section at the top drawn
 * over the list; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends XListView {

    private SectionedBaseAdapter sectionedAdapter;
    private View currentHeader;
    private int currentSection = -1;
    private float headerOffset;
    private OnScrollListener pinnedScrollListener;
    private final DataSetObserver headerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            currentSection = -1;
        }

        @Override
        public void onInvalidated() {
            currentSection = -1;
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (pinnedScrollListener != null) {
                    pinnedScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader(firstVisibleItem - getHeaderViewsCount());
                if (pinnedScrollListener != null) {
                    pinnedScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(SectionedBaseAdapter adapter) {
        if (sectionedAdapter != null) {
            sectionedAdapter.unregisterDataSetObserver(headerObserver);
        }
        sectionedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(headerObserver);
        }
        currentHeader = null;
        currentSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        pinnedScrollListener = listener;
    }

    private void updatePinnedHeader(int firstPosition) {
        if (sectionedAdapter == null || firstPosition < 0 || sectionedAdapter.getCount() == 0
                || firstPosition >= sectionedAdapter.getCount()) {
            currentHeader = null;
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(firstPosition);
        if (section != currentSection || currentHeader == null) {
            currentHeader = sectionedAdapter.getSectionHeaderView(section, currentHeader, this);
            measureHeader(currentHeader);
            currentSection = section;
        }
        headerOffset = 0;
        // the next row that is a header pushes the pinned one up
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstPosition + i;
            if (position < sectionedAdapter.getCount() && sectionedAdapter.isSectionHeader(position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < currentHeader.getMeasuredHeight()) {
                    headerOffset = next.getTop() - currentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentHeader != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            currentHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the pinned header is rebuilt at the new width on the next scroll
        currentHeader = null;
        currentSection = -1;
    }
}
