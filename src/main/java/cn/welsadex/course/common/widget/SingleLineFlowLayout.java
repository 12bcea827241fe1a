/*
 * Lays out children left to right on a single row, keeping the last child as a trailing item that
 * is placed right after the children that fit, instead of wrapping to a new line. onMeasure
 * measures every child and sets the height from the tallest child plus vertical margins and
 * padding. onLayout then reads those measured sizes and the MarginLayoutParams that
 * generateLayoutParams supplies. Children must carry MarginLayoutParams, since both passes cast to
 * that type.
 */
package cn.welsadex.course.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 单行自动折行布局
 *
 */
public class SingleLineFlowLayout extends ViewGroup {

    public SingleLineFlowLayout(Context context) {
        this(context, null);
    }

    public SingleLineFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns MarginLayoutParams for XML-inflated children so the casts in onMeasure and onLayout
     * succeed and margins from attributes are honoured.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getWidth();
        int count = getChildCount();

        int left = getPaddingLeft(), top = getPaddingTop();

        if (count == 0) {
            return;
        }
        // 最后一个子View在放不下时显示在末尾
        View firstView = getChildAt(count - 1);
        // Despite its name, firstView is the last child; its full width including margins is
        // reserved beside every earlier child before that child is placed.
        MarginLayoutParams firstMlp = (MarginLayoutParams) firstView.getLayoutParams();
        int firstWidth = firstMlp.leftMargin + firstView.getMeasuredWidth() + firstMlp.rightMargin;

        // Only children before the last are iterated; the last is placed at most once, at the
        // point where the row runs out of room.
        for (int i = 0; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MarginLayoutParams childMlp = (MarginLayoutParams) child.getLayoutParams();
                int cv_w = child.getMeasuredWidth();
                int cv_h = child.getMeasuredHeight();
                int cv_width = childMlp.leftMargin + cv_w + childMlp.rightMargin;
                // 放不下这个区域
                if (left + cv_width + firstWidth > width - getPaddingRight()) {
                    // 可以放至一行
                    if (left + cv_width <= width - getPaddingRight()) {
                        // Example: width 300, no padding, left 200, child 80 and trailing item 50:
                        // 200+80+50 exceeds 300 but 200+80 fits, so the trailing item goes at x
                        // 200 and layout stops, leaving this child unplaced.
                        int cl = left + firstMlp.leftMargin;
                        int ct = top + firstMlp.topMargin;
                        firstView.layout(cl, ct, cl + firstView.getMeasuredWidth(), ct + firstView.getMeasuredHeight());
                        left += firstWidth;
                        return;
                    } else {
                        // 没有可放至的区域
                        if (i == count - 2) {
                            // When the second-to-last child cannot share the row with the trailing
                            // item, that child is shown instead of the trailing item.
                            int cl = left + childMlp.leftMargin;
                            int ct = top + childMlp.topMargin;
                            child.layout(cl, ct, cl + cv_w, ct + cv_h);
                            left += cv_width;
                            return;
                        } else {
                            // 不缩成一行
                            int cl = left + firstMlp.leftMargin;
                            int ct = top + firstMlp.topMargin;
                            // Any earlier child that does not fit is replaced by the trailing item
                            // at the current position, and layout stops.
                            firstView.layout(cl, ct, cl + firstView.getMeasuredWidth(), ct + firstView.getMeasuredHeight());
                            left += firstWidth;
                            return;
                        }
                    }
                } else {
                    // Enough room remains for this child plus the trailing item, so it is placed
                    // and the cursor moves past its right margin.
                    int cl = left + childMlp.leftMargin;
                    int ct = top + childMlp.topMargin;
                    child.layout(cl, ct, cl + cv_w, ct + cv_h);
                    left += cv_width;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken straight from the spec whatever its mode, so the row always claims the
        // full offered width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int count = getChildCount();
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child gets the parent's specs without margins subtracted; onLayout relies on
            // these measured sizes.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams childMlp = (MarginLayoutParams) child.getLayoutParams();
            int h = child.getMeasuredHeight() + childMlp.topMargin;
            maxHeight = Math.max(maxHeight, h + childMlp.bottomMargin);
        }
        // Height is the tallest child including its top and bottom margins, plus vertical padding;
        // e.g. children 40 and 60 tall with margins of 5 each and padding of 8 each give 60+5+5+16
        // = 86.
        height = maxHeight + getPaddingTop() + getPaddingBottom();
        // An EXACTLY height spec overrides the computed height.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
