/*
 * Draws a horizontally scrolling row of tabs for a ViewPager's pages, with a colored line under
 * the current tab that slides as the pager is dragged. setViewPager registers an internal listener
 * on the pager and calls notifyDataSetChanged, which builds one text or image tab per adapter
 * page; tapping a tab moves the pager to it. Each onPageScrolled stores the page index and
 * fraction, scrolls the strip to match and redraws. onDraw reads those shared fields to place the
 * line and to give the nearer tab the selected text style. Sizes and colors come from resources,
 * then from XML attributes, and the current page is kept across instance state saving.
 */
package cn.welsadex.course.common.widget.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.Styleables;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Implemented by a pager adapter to get image tabs: when the adapter is an IconProvider,
	 * notifyDataSetChanged builds an ImageButton from getIconResId for each index instead of a
	 * text tab.
	 */
	public interface IconProvider {
		int getIconResId(int index);
	}

	/**
	 * Passed to obtainStyledAttributes, so in the result index 0 is the text size and index 1 the
	 * text color, following this array's order.
	 */
	private static final int[] TEXT_ATTRS = { android.R.attr.textSize, android.R.attr.textColor };

	/**
	 * Both objects are shared by every tab: wrap-content width normally, or zero width with weight
	 * 1 when shouldExpand, so the tabs split the container's width equally.
	 */
	private LinearLayout.LayoutParams defaultTabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;
	/**
	 * Registered on the pager in setViewPager; it updates this strip first and then relays each
	 * event to pageChangeListener.
	 */
	private final PageChangeForwarder internalPageListener = new PageChangeForwarder();
	public ViewPager.OnPageChangeListener pageChangeListener;
	private Locale locale;
	private LinearLayout tabsContainer;
	private Paint rectPaint;
	/**
	 * Page index and fraction last reported by onPageScrolled; onDraw uses both to place the
	 * indicator between this tab and the next.
	 */
	private int currentPosition;
	private float positionOffset;
	/**
	 * Pixels kept to the left of the tab that scrollToChild scrolls to.
	 */
	private int scrollOffset;
	private int tabCount;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPaddingLeftRight;
	private int indicatorColor;
	private int textColor;
	private int textSize;
	/**
	 * Compared in setTextColor, which skips the restyle when it equals the requested position; -1
	 * matches no tab.
	 */
	private int selectedPosition;
	private int selectedTextSize;
	private int selectedTextColor;
	private int dividerWidth;
	private ViewPager viewPager;

	private boolean allCaps;
	private boolean shouldExpand;

	/**
	 * Last x passed to scrollTo, so scrollToChild skips repeated scrolls to the same place.
	 */
	private int lastScrollX;

	public PagerSlidingTabStrip(final Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		currentPosition = 0;
		positionOffset = 0;
		shouldExpand = false;
		allCaps = true;
		// The defaults here are in dp and are turned into pixels below; for example 52dp at a
		// density of 2 gives 104px.
		scrollOffset = 52;
		indicatorHeight = 2;
		underlineHeight = 2;
		dividerPadding = 12;
		tabPaddingLeftRight = 18;
		dividerWidth = 1;
		lastScrollX = 0;
		selectedPosition = -1;
		// Fill viewport lets the tab container stretch to at least the strip's width, which
		// expanded tabs need; setWillNotDraw(false) lets onDraw run so the indicator is painted.
		setFillViewport(true);
		setWillNotDraw(false);
		indicatorColor = this.getResources().getColor(R.color.theme_color);
		textColor = this.getResources().getColor(R.color.indicator_text_color);
		selectedTextSize = textSize = (int) this.getResources().getDimension(R.dimen.textSize_m);
		selectedTextColor = this.getResources().getColor(R.color.theme_color);
		final DisplayMetrics dm = this.getResources().getDisplayMetrics();
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		// android:textSize seeds both the normal and the selected size; the custom attributes read
		// next can override each one separately.
		final TypedArray textAttributes = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		selectedTextSize = textAttributes.getDimensionPixelSize(0, selectedTextSize);
		textSize = textAttributes.getDimensionPixelSize(0, textSize);
		textColor = textAttributes.getColor(1, textColor);
		textAttributes.recycle();
		// Each custom attribute replaces the value set above only when it is present in XML, so
		// omitted ones keep the defaults.
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.AttrStyleables.PagerSlidingTabStrip);
		indicatorColor = styledAttributes.getColor(0, indicatorColor);
		indicatorHeight = styledAttributes.getDimensionPixelSize(3, indicatorHeight);
		underlineHeight = styledAttributes.getDimensionPixelSize(4, underlineHeight);
		dividerPadding = styledAttributes.getDimensionPixelSize(5, dividerPadding);
		tabPaddingLeftRight = styledAttributes.getDimensionPixelSize(6, tabPaddingLeftRight);
		shouldExpand = styledAttributes.getBoolean(9, shouldExpand);
		scrollOffset = styledAttributes.getDimensionPixelSize(7, scrollOffset);
		allCaps = styledAttributes.getBoolean(10, allCaps);
		textColor = styledAttributes.getColor(12, textColor);
		selectedTextColor = styledAttributes.getColor(11, selectedTextColor);
		selectedTextSize = styledAttributes.getDimensionPixelSize(13, selectedTextSize);
		textSize = styledAttributes.getDimensionPixelSize(14, textSize);
		// This attribute only becomes the right padding of the tab container, leaving room after
		// the last tab.
		final int paddingRight = styledAttributes.getDimensionPixelSize(15, 0);
		styledAttributes.recycle();
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		tabsContainer.setPadding(tabsContainer.getPaddingLeft(), tabsContainer.getPaddingTop(), paddingRight, tabsContainer.getPaddingBottom());
		this.addView(tabsContainer);
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		defaultTabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		if (locale == null) {
			locale = this.getResources().getConfiguration().locale;
		}
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private void addIconTab(final int position, final int resId) {
		final ImageButton tab = new ImageButton(this.getContext());
		tab.setImageResource(resId);
		addTab(position, tab);
	}

	/**
	 * Shared by both tab kinds. The click handler captures position and moves the pager there, so
	 * it relies on viewPager being set, which holds because tabs are only built from
	 * notifyDataSetChanged. Layout params are picked here, so a later setShouldExpand changes only
	 * tabs built after it.
	 */
	private void addTab(final int position, final View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				viewPager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
		tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
	}

	private void addTextTab(final int position, final String title) {
		final TextView tab = new TextView(this.getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
	}

	/**
	 * Reapplies the side padding to every tab, and text size, color and caps to text tabs only.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; ++i) {
			final View v = tabsContainer.getChildAt(i);
			v.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
			if (v instanceof TextView) {
				final TextView tab = (TextView) v;
				tab.setTextSize(0, textSize);
				tab.setTextColor(textColor);
				if (allCaps) {
					// setAllCaps exists from API 14; older versions rewrite the text itself,
					// uppercased with the locale taken in the constructor.
					if (Build.VERSION.SDK_INT >= 14) {
						tab.setAllCaps(true);
					}
					else {
						tab.setText(tab.getText().toString().toUpperCase(locale));
					}
				}
			}
		}
	}

	/**
	 * Scrolls so the tab at position, moved right by offset pixels, sits scrollOffset pixels from
	 * the left edge. The first tab at zero offset is not shifted, so it stays flush with the
	 * start. Example: tab left 300, offset 0 and scrollOffset 104 give scrollTo(196).
	 */
	private void scrollToChild(final int position, final int offset) {
		// With no tabs there is no child to measure.
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Rebuilds every tab from the pager's adapter, so setViewPager must have run first. For text
	 * tabs the adapter must return a non-null page title for each index.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < tabCount; ++i) {
			if (viewPager.getAdapter() instanceof IconProvider) {
				addIconTab(i, ((IconProvider) viewPager.getAdapter()).getIconResId(i));
			}
			else {
				addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
			}
		}
		// Styles go on after all tabs exist, because updateTabStyles walks children 0 to
		// tabCount-1.
		updateTabStyles();
		// Tab positions are known only after layout, so the first scroll to the pager's current
		// page waits for the next global layout. The listener removes itself so it runs once; API
		// 16 renamed the removal method.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint({ "NewApi" })
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				currentPosition = viewPager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	public int getDividerPadding() {
		return dividerPadding;
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	public int getIndicatorHeight() {
		return indicatorHeight;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public boolean getShouldExpand() {
		return shouldExpand;
	}

	public int getTabPaddingLeftRight() {
		return tabPaddingLeftRight;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getUnderlineHeight() {
		return underlineHeight;
	}

	/**
	 * Draws the indicator under the current tab, sliding toward the next tab in proportion to
	 * positionOffset. Example: current tab spans 0 to 100, the next 100 to 220, offset 0.25, so
	 * the line runs from 25 to 130.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (this.isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		rectPaint.setColor(indicatorColor);
		final View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Past the halfway point of a drag the next tab takes the selected text style.
		this.setTextColor(positionOffset > 0.5 ? (currentPosition + 1) : currentPosition);
		// The last tab has no neighbor, so the line stays under it.
		if (positionOffset > 0.0f && currentPosition < tabCount - 1) {
			final View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();
			lineLeft = positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeft;
			lineRight = positionOffset * nextTabRight + (1.0f - positionOffset) * lineRight;
		}
		// The line fills the bottom indicatorHeight pixels of the view.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	/**
	 * Any state not made by onSaveInstanceState fails the cast with ClassCastException. Only the
	 * page index is restored, which onDraw then uses to place the indicator.
	 */
	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.position;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState savedState = new SavedState(superState);
		savedState.position = currentPosition;
		return savedState;
	}

	/**
	 * Only stored; it takes effect the next time updateTabStyles runs, such as from
	 * notifyDataSetChanged or setTabPaddingLeftRight.
	 */
	public void setAllCaps(final boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setDividerPadding(final int dividerPaddingPx) {
		dividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setIndicatorColor(final int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(final int resId) {
		indicatorColor = this.getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(final int indicatorLineHeightPx) {
		indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setScrollOffset(final int scrollOffsetPx) {
		scrollOffset = scrollOffsetPx;
		invalidate();
	}

	public void setShouldExpand(final boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	public void setTabPaddingLeftRight(final int paddingPx) {
		tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	/**
	 * Takes a tab index, not a color: the tab at position gets selectedTextColor and
	 * selectedTextSize, and every other text tab gets textColor and textSize. Image tabs are
	 * skipped. onDraw calls this on every frame.
	 */
	public void setTextColor(final int position) {
		if (selectedPosition == position) {
			return;
		}
		final View selectedChild = tabsContainer.getChildAt(position);
		final TextView selectedTextView = selectedChild instanceof TextView ? (TextView) selectedChild : null;
		if (selectedTextView != null) {
			selectedTextView.setTextColor(selectedTextColor);
			selectedTextView.setTextSize(0, selectedTextSize);
		}
		for (int count = tabsContainer.getChildCount(), i = 0; i < count; ++i) {
			if (position != i) {
				final View child = tabsContainer.getChildAt(i);
				final TextView tv = child instanceof TextView ? (TextView) child : null;
				if (tv != null) {
					tv.setTextColor(textColor);
					tv.setTextSize(0, textSize);
				}
			}
		}
	}

	public void setTextColorResource(final int resId) {
		textColor = this.getResources().getColor(resId);
		updateTabStyles();
	}

	public void setUnderlineHeight(final int underlineHeightPx) {
		underlineHeight = underlineHeightPx;
		invalidate();
	}

	/**
	 * The pager needs an adapter before this call, or IllegalStateException is thrown. ViewPager
	 * keeps one listener set this way, so this replaces any earlier one; outside code should
	 * listen through this strip's setOnPageChangeListener.
	 */
	public void setViewPager(final ViewPager pager) {
		viewPager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.setOnPageChangeListener(internalPageListener);
		notifyDataSetChanged();
	}

	/**
	 * Carries the current page index in the view's saved state, after the superclass data; the
	 * Parcel constructor reads in the same order that writeToParcel writes.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR;
		int position;

		private SavedState(final Parcel in) {
			super(in);
			position = in.readInt();
		}

		public SavedState(final Parcelable state) {
			super(state);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(position);
		}

		static {
			// Parcelable requires this creator to rebuild SavedState from a Parcel.
			CREATOR = new Parcelable.Creator<SavedState>() {
				@Override
				public SavedState createFromParcel(final Parcel in) {
					return new SavedState(in);
				}

				@Override
				public SavedState[] newArray(final int size) {
					return new SavedState[size];
				}
			};
		}
	}

	private class PageChangeForwarder implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int state) {
			// Snaps the strip to the settled page after a drag or fling ends.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(viewPager.getCurrentItem(), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			// Records scroll progress for onDraw, then scrolls the strip by the same fraction of
			// the current tab's width: offset 0.5 on a 200px tab scrolls 100px past its left edge.
			PagerSlidingTabStrip.this.currentPosition = position;
			PagerSlidingTabStrip.this.positionOffset = positionOffset;
			PagerSlidingTabStrip.this.scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			// Triggers onDraw so the indicator and text styles follow the drag.
			PagerSlidingTabStrip.this.invalidate();
			if (PagerSlidingTabStrip.this.pageChangeListener != null) {
				PagerSlidingTabStrip.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(final int position) {
			if (PagerSlidingTabStrip.this.pageChangeListener != null) {
				PagerSlidingTabStrip.this.pageChangeListener.onPageSelected(position);
			}
		}
	}
}
