package cn.welsadex.course.common.widget.wheelscroller;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.welsadex.course.R;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: VISIBLE_ITEMS rows of the adapter's items with the current one in the
 * middle. Dragging or flinging scrolls it; when it stops, it settles on the nearest item. The
 * current item is kept within the adapter's items.
 */
public class WheelView extends View {

    static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;

    private final int itemHeight;
    private final Paint dividerPaint = new Paint();
    private final List<WheelListeners.ValueChangedListener> changedListeners = new LinkedList<WheelListeners.ValueChangedListener>();
    private final WheelScroller scroller;
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int scrollingOffset;
    private boolean scrollingPerformed;
    private LinearLayout itemsLayout;
    private int firstItem;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    private final WheelScroller.ScrollListener scrollListener = new WheelScroller.ScrollListener() {
        @Override
        public void onScrollStarted() {
            scrollingPerformed = true;
        }

        @Override
        public void onScrolled(int distance) {
            doScroll(distance);
        }

        @Override
        public void onScrollFinished() {
            // settles on the nearest item
            if (Math.abs(scrollingOffset) > 1) {
                scroller.scroll(scrollingOffset, 0);
            }
        }

        @Override
        public void onScrollEnded() {
            scrollingPerformed = false;
            scrollingOffset = 0;
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        scroller = new WheelScroller(context, scrollListener);
        dividerPaint.setColor(context.getResources().getColor(R.color.wheel_divider));
        dividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangedListener(WheelListeners.ValueChangedListener listener) {
        changedListeners.add(listener);
    }

    public void removeChangedListener(WheelListeners.ValueChangedListener listener) {
        changedListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects an item; an index outside the adapter's items is ignored. Animated, the wheel
     * scrolls there and the item changes as it passes.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        if (animated) {
            scroller.scroll((index - currentItem) * itemHeight - scrollingOffset, 0);
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (WheelListeners.ValueChangedListener listener : changedListeners) {
                listener.onValueChanged(this, old, currentItem);
            }
            invalidateWheel();
        }
    }

    /**
     * Moves the wheel by delta px; each full item height passed changes the current item, up to
     * the first and last item.
     */
    private void doScroll(int delta) {
        if (viewAdapter == null) {
            return;
        }
        scrollingOffset += delta;
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        int fixPos = scrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (scrollingPerformed) {
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        } else {
            pos = Math.min(Math.max(pos, 0), itemCount - 1);
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * itemHeight;
        if (scrollingOffset > getHeight() && getHeight() > 0) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    private void invalidateWheel() {
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(viewAdapter.getItemsCount() - 1, 0);
        }
        itemsLayout = null;
        invalidate();
    }

    /**
     * Lays out the rows around the current item (one extra above and below for scrolling).
     */
    private void buildItems(int width) {
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        int half = VISIBLE_ITEMS / 2 + 1;
        firstItem = currentItem - half;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int i = firstItem; i <= currentItem + half; i++) {
            View view = (viewAdapter != null && i >= 0 && i < count)
                    ? viewAdapter.getItemView(i, null, itemsLayout)
                    : (viewAdapter != null ? viewAdapter.getEmptyItemView(null, itemsLayout) : null);
            if (view == null) {
                view = new View(getContext());
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        if (itemsLayout == null || itemsLayout.getWidth() != getWidth()) {
            buildItems(getWidth());
        }
        int centerTop = (getHeight() - itemHeight) / 2;
        int save = canvas.save();
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restoreToCount(save);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.handleTouchEvent(event);
    }
}
