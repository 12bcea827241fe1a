package cn.welsadex.course.common.widget.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.AutoFitTextView;
import cn.welsadex.course.utils.ScreenUtils2;

/**
 * Tab page indicator implemented by {@link LinearLayout} and {@link ViewPager}.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    /**
     * ViewPager instance. <br>
     * Shown in {@link #setViewPager(ViewPager)}.
     */
    protected ViewPager viewPager;

    /**
     * Current tab item index. <br>
     * Shown in {@link #setCurrentItem(int)}.
     */
    protected int currentItem;

    /**
     * Offset from current tab item. <br>
     * Shown in {@link #onPageScrolled(int, float, int)} and {@link #onPageSelected(int)}.
     */
    protected float positionOffset;

    /**
     * Underline paint instance which color can be changed. <br>
     * Shown in {@link #setSelectedColor(int)} and {@link #getSelectedColor()}.
     */
    protected final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Badge paint instance. <br>
     */
    protected final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fades or not. <br>
     * Shown in {@link #getFades()} and {@link #setFades(boolean)}.
     */
    private boolean fades;

    /**
     * Delay when indicator begin fading from dark to transparent. <br>
     * Shown in {@link #getFadeDelay()} and {@link #setFadeDelay(int)}.
     */
    private int fadeDelay;

    /**
     * Fading period since the end of last fadeDelay. <br>
     * Shown in {@link #getFadeLength()} and {@link #setFadeLength(int)}.
     */
    private int fadeLength;

    /**
     * Alpha value subtracted on each run of the fade runnable. <br>
     * Shown in {@link #setFadeLength(int)}
     */
    private int fadeAlphaStep;

    /**
     * OnPageChangeListener instance. <br>
     * Shown in {@link #onPageScrollStateChanged(int)}, {@link #onPageScrolled(int, float, int)},
     * {@link #onPageSelected(int)} and {@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)},
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Current scroll state for ViewPager. <br>
     * Shown in {@link #onPageScrolled(int, float, int)}, {@link #onPageScrollStateChanged(int)}
     * and {@link #onPageSelected(int)}.
     */
    private int scrollState;

    /**
     * Extra offset applied to the badge position.
     */
    private int labelOffset = 0;

    /**
     * Last x position on touching screen. <br>
     * Shown in {@link #onTouchEvent(MotionEvent)}, {@link MotionEvent#ACTION_DOWN}, {@link MotionEvent#ACTION_MOVE},
     * {@link MotionEvent#ACTION_POINTER_DOWN} and {@link MotionEvent#ACTION_POINTER_UP}.
     */
    private float lastTouchX = -1;

    /**
     * Current active pointer id in {@link MotionEvent}. <br>
     * Shown in {@link #onTouchEvent(MotionEvent)}, sibling with {@link #lastTouchX}.
     */
    private int activePointerId = -1;

    /**
     * Dragging or not. <br>
     * Shown in {@link #onTouchEvent(MotionEvent)}.
     */
    protected boolean dragging;

    /**
     * Whether the underline is drawn under the selected tab page title.
     */
    protected boolean underLineEnabled = true;

    /**
     * Default height of each tab page in dp
     */
    private final int defaultTabHeight = 40;

    /**
     * In pixels. It is applied to every tab on each draw.
     */
    private int titleTextSize = 0;
    protected int textColor;
    protected int selectedTextColor;

    /**
     * The indicator's radius
     */
    private int dotRadius;

    /**
     * Page indices that show a dot. An index not present has no badge.
     */
    private SparseBooleanArray badges = new SparseBooleanArray();

    /**
     * 0 takes titles from the adapter's getPageTitle. Any other value takes them from the titles
     * array.
     */
    private int titleSource = 0;
    private CharSequence[] titles;



    /**
     * Constructor of {@link TabPageIndicator}.
     *
     * @param context
     */
    public TabPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Constructor of {@link TabPageIndicator}.
     *
     * @param context
     * @param attrs   AttributeSet
     */
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here, leaving colours, sizes and touchSlop at
        // their defaults.
        if (isInEditMode()) {
            return;
        }
        // LinearLayout skips onDraw by default. Without this call, neither underline nor badges
        // would be drawn.
        setWillNotDraw(false);
        setFades(false);

        setSelectedColor(getResources().getColor(R.color.theme_color));
        setFadeDelay(300);
        setFadeLength(400);
        // Converts dp to pixels: 2 dp of underline and the 40 dp default tab height.
        this.underLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        this.titleHeight = (int) (defaultTabHeight * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textColor = this.getResources().getColor(R.color.indicator_text_color);
        selectedTextColor = this.getResources().getColor(R.color.theme_color);
        titleTextSize = (int) getResources().getDimension(R.dimen.textSize_m);
        dotRadius = ScreenUtils2.dip2px(context, 3.0F);
        badgePaint.setColor(Color.RED);
    }

    /**
     * Unify all the title's textSize to the lowest one
     */
    private void unifyTextSize() {
        // Starts from a very large value, so the first TextView found lowers it.
        float lowestTextSize = 1.6777215E7F;
        int len = getChildCount();
        for (int i = 0; i < len; ++i) {
            View child = getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getTextSize() < lowestTextSize) {
                lowestTextSize = ((TextView) child).getTextSize();
            }
        }

        // Only AutoFitTextView children are resized, and without triggering their own fitting. All
        // titles then share the smallest fitted size.
        for (int i = 0; i < len; ++i) {
            View child = getChildAt(i);
            if (child instanceof AutoFitTextView) {
                ((AutoFitTextView) child).setTextSizeWithoutFit(TypedValue.COMPLEX_UNIT_PX, lowestTextSize);
            }
        }
    }

    /**
     * Set child TextView size in pixel
     *
     * @param textSize In pixels
     */
    private void setTextSize(int textSize) {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int len = adapter.getCount();

        for (int i = 0; i < len; ++i) {
            final TextView child = (TextView) getChildAt(i);
            if (child != null) {
                // set title text size
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Get the indexed tab view
     *
     * @param index
     * @return the tab view at the index
     */
    public View getTabView(int index) {
        return getChildAt(index);
    }

    /**
     * Kick off by calling this when the PagerTitles adapter changed
     */
    public void rebuildTabs() {
        removeAllViews();

        CharSequence tabTitle;
        // A ViewPager with an adapter must already be bound. There is no null check here.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();

        for (int i = 0; i < count; ++i) {
            tabTitle = null;
            if (titleSource == 0) {
                tabTitle = adapter.getPageTitle(i);
            } else if (titles != null && i < titles.length) {
                tabTitle = titles[i];
            }
            addTab(tabTitle);
        }

        // Pulls the saved index back when the new adapter has fewer pages. onDraw also clamps when
        // currentItem >= pageCount.
        if (this.currentItem >= count && count > 0) {
            this.currentItem = count - 1;
        }
        // Requires a bound pager. This also pushes the kept index back into the pager.
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public void setTextColors(int selectedColor, int defaultColor) {
        selectedTextColor = selectedColor;
        textColor = defaultColor;
    }

    /**
     * Draw badges instead of numbers
     *
     * @param canvas
     * @param unit   TabUnifiedWidth
     */
    protected void drawBadges(Canvas canvas, float unit) {
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();

        for (int i = 0; i < count; ++i) {
            if (!hasBadge(i)) {
                continue;
            }
            TextView v = (TextView) getChildAt(i);
            if (v == null) {
                continue;
            }
            Rect bounds = new Rect();
            Paint textPaint = v.getPaint();
            String title = v.getText().toString();
            // Measures with the child's own paint, so the dot follows the size the title actually
            // has after fitting.
            textPaint.getTextBounds(title, 0, title.length(), bounds);
            int textHeight = bounds.height();
            int textWidth = bounds.width();

            float offsetX = i * unit + unit / 2;
            // Places the dot just outside the right edge of the centred title. With unit 100, i =
            // 1, textWidth 40, dotRadius 6 and labelOffset 0: cx = 20 + 150 + 6 + 0 = 176. The
            // halvings of textWidth and getHeight() are integer divisions.
            float cx = textWidth / 2 + offsetX + dotRadius + labelOffset;
            // Lifts the dot above the top of the text by one radius, and further by labelOffset.
            float cy = getHeight() / 2 - textHeight / 2 - dotRadius - labelOffset;
            drawBadge(canvas, cx, cy);
        }

    }

    /**
     * Draw a circle point as indicator at the indexed title
     *
     * @param canvas
     */
    protected void drawBadge(Canvas canvas, float cx, float cy) {
        canvas.drawCircle(cx, cy, dotRadius, badgePaint);
    }

    /**
     * Height of underline under each tab page title.
     */
    private int underLineHeight;

    protected void drawUnderline(Canvas canvas, float left, float top, float right, float bottom) {
        // When the underline is disabled, top equals bottom and the rectangle has no height.
        canvas.drawRect(left, bottom - ((underLineEnabled) ? underLineHeight : 0), right, bottom, selectedPaint);
    }

    /**
     * Add a tab label to this tab view container.
     *
     * @param title Tab page title
     */
    protected void addTab(CharSequence title) {
        AutoFitTextView tabView = new AutoFitTextView(getContext());
        tabView.setMaxLine(1);
        tabView.setText(title);
        // This size is only an initial one. onDraw applies titleTextSize to each tab, and
        // onMeasure then unifies the sizes.
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextColor(textColor);
        // Width 0 with weight 1 makes every tab share the width equally. The height is fixed to
        // titleHeight at the moment the tab is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, titleHeight, 1.0f);
        addView(tabView, params);
    }

    public boolean hasBadge(int index) {
        return badges.get(index, false);
    }
    /**
     * Returns null when the current index has no TextView child.
     */
    public String getCurSelectedTitle() {
        View view = getChildAt(getCurrentItem());
        if (view != null && view instanceof TextView) {
            String title = ((TextView) view).getText().toString();
            return title;
        }

        return null;
    }

    public int getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Get current tab page index.
     *
     * @return current index of tab pages
     */
    public int getCurrentPageIndex() {
        return this.currentItem;
    }

    protected float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        return getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Get fade delay. See {@link #fadeDelay}
     *
     * @return fade delay in millisecond.
     */
    public int getFadeDelay() {
        return this.fadeDelay;
    }

    /**
     * Get fade length. See {@link #fadeLength}
     *
     * @return fade length in millisecond.
     */
    public int getFadeLength() {
        return this.fadeLength;
    }

    /**
     * Get fades. See {@link #fades}
     *
     * @return boolean fades or not
     */
    public boolean getFades() {
        return this.fades;
    }

    /**
     * Slots for children that are not TextViews stay null.
     */
    public String[] getIndicatorTitleList() {
        String[] indicatorTitleList = new String[getChildCount()];
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof TextView) {
                indicatorTitleList[i] = ((TextView) view).getText().toString();
            }
        }
        return indicatorTitleList;
    }

    /**
     * Get selectedPaint's color. See {@link #selectedPaint}
     *
     * @return The underline color
     */
    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Make sure we're bound to a viewpager
        if (viewPager == null) {
            return;
        }
        // Relies on setViewPager having refused a pager without an adapter.
        int pageCount = viewPager.getAdapter().getCount();
        if (pageCount == 0) {
            return;
        }

        // Check if the currentItem is out of bounds for this adapter.
        if (currentItem >= pageCount) {
            setCurrentItem(pageCount - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Each tab gets an equal share of the inner width. With width 400, padding 20 on each side
        // and 3 pages, the share is 360 / 3 = 120 px.
        float indPageWidth = ((float) (getWidth() - paddingLeft - getPaddingRight())) / (pageCount * 1.0f);

        // Adding positionOffset slides the underline smoothly between tabs. With paddingLeft 20,
        // tab width 120, currentItem 1 and offset 0.5, left = 20 + 1.5 * 120 = 200.
        float left = (paddingLeft + (currentItem + positionOffset) * indPageWidth);
        // The highlighted title switches to the next tab once the scroll passes halfway. If that
        // index has no child, setTextColor skips it.
        setTextColor(positionOffset > 0.5 ? (currentItem + 1) : currentItem);
        setTextSize(titleTextSize);
        float top = getPaddingTop();
        float right = left + indPageWidth;
        float bottom = getHeight() - getPaddingBottom();
        drawUnderline(canvas, left, top, right, bottom);

        // draw badge
        if (badges.size() > 0) {
            drawBadges(canvas, indPageWidth);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        unifyTextSize();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, position is the page at the left and positionOffset is in [0, 1). The
        // pair together locate the underline.
        this.currentItem = position;
        this.positionOffset = positionOffset;
        if (this.fades) {
            // While the pager is still moving, any pending fade is cancelled and the underline is
            // made fully opaque again. Once it settles and no finger is dragging, the fade is
            // scheduled after fadeDelay.
            if (positionOffsetPixels > 0) {
                removeCallbacks(fadeRunnable);
                selectedPaint.setAlpha(0xFF);
            } else if (this.scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(fadeRunnable, fadeDelay);
            }
        }
        invalidate();
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll, onPageScrolled already tracks the position. Only an idle selection,
        // such as a jump without animation, needs the state set here.
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.currentItem = position;
            this.positionOffset = 0;
            invalidate();
            // Calling run directly applies one fade step now. That step posts the following ones
            // itself.
            fadeRunnable.run();
        }
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // If the layout itself consumes the event, for example when it is clickable, the tab logic
        // below is skipped.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }
        final int count = viewPager.getAdapter().getCount();
        final int width = getWidth();
        // The mask removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final int item;

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(activePointerIndex);
                final float deltaX = x - lastTouchX;

                // Movement within touchSlop is still treated as a tap. Only a larger move turns
                // the gesture into a drag of the pager.
                if (!dragging && (Math.abs(deltaX) > touchSlop)) {
                    dragging = true;
                }
                if (!dragging) {
                    break;
                }

                // lastTouchX moves only once dragging starts, so the first fake drag also covers
                // the distance travelled inside the slop.
                lastTouchX = x;

                // The fake drag is started lazily on the first real move and reused afterwards. If
                // beginFakeDrag refuses, for example because the user is dragging the pager
                // itself, the move is dropped.
                if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                    viewPager.fakeDragBy(deltaX);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    item = count;
                    // Maps the touch x to a tab by equal integer slices. With width 400 and 3
                    // pages, each slice is 133 px, so x = 300 gives page 2.
                    final int page = (int) (ev.getX() / (width / item));

                    // A cancelled tap changes no page but is still consumed.
                    if (action != MotionEvent.ACTION_CANCEL) {
                        viewPager.setCurrentItem(page, true);
                    }
                    return true;
                }
                dragging = false;
                activePointerId = -1;

                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, tracking moves to another finger still down,
                    // index 1 or else 0.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                // The last x is reset to the pointer now tracked, so the next move does not jump
                // by the distance between fingers.
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                break;
            default:
                break;
        }
        return true;
    }

    public void setBadgeView(int pageIndex) {
        badges.put(pageIndex, true);
    }

    public void removeBadgeView(int pageIndex) {
        badges.delete(pageIndex);
    }

    /**
     * Set current tab item. <br>
     * Derived from PageIndicator.
     *
     * @param item current index of tab pages
     */
    public void setCurrentItem(int item) {
        // Binding via setViewPager must come first.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // This may trigger the pager's page change callbacks before currentItem is set below.
        viewPager.setCurrentItem(item);
        this.currentItem = item;
        invalidate();
    }

    /**
     * Set fade delay in millisecond. <br>
     * See {@link #fadeDelay}.
     *
     * @param fadeDelay fading start time in millisecond after scrolling.
     */
    public void setFadeDelay(int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    /**
     * Set fade period in millisecond. <br>
     * See {@link #fadeLength} and {@link #fadeAlphaStep}.
     *
     * @param fadeLength duration of fades from dark to transparent in millisecond.
     */
    public void setFadeLength(int fadeLength) {
        this.fadeLength = fadeLength;
        // Integer division sets the step. With fadeLength 400, 400 / 30 = 13 runs and 255 / 13 =
        // 19 alpha per run, so the underline reaches 0 on the 14th run, about 420 ms. A fadeLength
        // below 30 makes the divisor 0 and throws ArithmeticException.
        this.fadeAlphaStep = 255 / (this.fadeLength / 30);
    }

    /**
     * Set fades on or not. <br>
     * See {@link #fades}
     *
     * @param fades true for fading indicator, false for not fading.
     */
    public void setFades(boolean fades) {
        // Acts only on a change. Enabling starts the fade chain; disabling cancels it and restores
        // full alpha.
        if (fades != this.fades) {
            this.fades = fades;
            if (fades) {
                post(this.fadeRunnable);
            } else {
                removeCallbacks(this.fadeRunnable);
                this.selectedPaint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    /**
     * Set ViewPager.OnPageChangeListener. <br>
     * Derived from PageIndicator.
     *
     * @param listener OnPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Set selectedPaint's color which is used to draw underline.
     *
     * @param selectedColor The underline's color
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedPaint.setColor(selectedColor);
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        invalidate();
    }

    /**
     * Set each tab page width.
     *
     * @param singlePageWidth Width of each tab page
     */
    public void setTabWidth(int singlePageWidth) {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.getLayoutParams().width = singlePageWidth;
        }
        // Changing layout params in place does not relayout by itself.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int selectedIdx) {
        // getChildAt returns null for an index past the last child, as with currentItem + 1 on the
        // last tab.
        TextView currentSelect = (TextView) getChildAt(selectedIdx);
        if (currentSelect != null) {
            currentSelect.setTextColor(selectedTextColor);
        }
        // Requires a bound pager.
        int pageCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < pageCount; i++) {
            if (selectedIdx == i) {
                continue;
            }
            final TextView child = (TextView) getChildAt(i);
            if (child != null) {
                child.setTextColor(textColor);
            }
        }
    }

    private int titleHeight;

    public void setTitleHeight(int height) {
        titleHeight = height;
    }

    public void setTitleTextSize(int textSize) {
        titleTextSize = textSize;
    }

    /**
     * Set Text titles for tabs
     *
     * @param titles
     */
    public void setTitles(CharSequence[] titles) {
        titleSource = 1;
        this.titles = titles;
        if (viewPager == null) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int len = adapter.getCount();

        // Only existing tabs are relabelled. Tabs beyond the array length get a null title.
        for (int i = 0; i < len; ++i) {
            final TextView child = (TextView) getChildAt(i);
            if (child != null) {
                CharSequence title = null;
                if (titles != null && i < titles.length) {
                    title = titles[i];
                }
                child.setText(title);
            }
        }
    }

    public void setUnderLineEnabled(boolean enabled) {
        underLineEnabled = enabled;
    }

    public void setUnderLineHeight(int underLineHeight) {
        this.underLineHeight = underLineHeight;
    }

    /**
     * Parse ViewPager contents to produce tab view <br>
     * Derived from PageIndicator.
     *
     * @param viewPager ViewPager instance
     */
    public void setViewPager(ViewPager viewPager) {
        // Rebinding the same pager is a no-op, so the tabs are not rebuilt.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            // Detaches from the previous pager, so it no longer drives this indicator.
            this.viewPager.setOnPageChangeListener(null);
        }
        // rebuildTabs and onDraw read the adapter count, so an adapter is required.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);

        rebuildTabs();

        // Defers the first fade until queued work has run. fades is checked then, not now.
        post(new Runnable() {
            @Override
            public void run() {
                if (fades) {
                    post(fadeRunnable);
                }
            }
        });
    }

    /**
     * Fading runnable. <br>
     * Lowers the underline alpha by {@link #fadeAlphaStep} every 30 ms until transparent.
     *
     * @see java.lang.Runnable
     */
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // fades is re-read on every run, so turning fades off stops the chain at its next
            // step.
            if (fades) {
                final int curAlpha = selectedPaint.getAlpha();
                final int alpha = Math.max(curAlpha - fadeAlphaStep, 0);
                selectedPaint.setAlpha(alpha);
                invalidate();
                // The chain stops at alpha 0 and resumes only when something posts the runnable
                // again.
                if (alpha > 0) {
                    postDelayed(this, 30);
                }
            }
        }
    };

    /**
     *  On touching and scrolling the indicator, the minimum required scrolling distance.
     */
    private int touchSlop;
}
