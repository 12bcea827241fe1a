/*
 * Hosts a TabPageIndicator inside a horizontal scroll view, sizes its tabs from the screen's
 * shorter side, and scrolls so the selected tab stays in view. setViewPager must come before tab
 * sizing: it hands the pager to the strip, makes this view the pager's listener and rebuilds and
 * resizes the tabs. Pager events reach this view and are passed on to the strip.
 * internalPageListener, given to the strip, scrolls a newly selected tab into view and relays
 * every event to the caller's listener. After a configuration change the next layout scrolls back
 * to the current tab.
 */
package cn.welsadex.course.common.widget.indicator;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;

import cn.welsadex.course.R;
import cn.welsadex.course.Styleables;
import cn.welsadex.course.utils.ScreenUtils2;

public class ScrollableIndicator extends HorizontalScrollView implements PageIndicator {
	private ViewPager viewPager;
	private TabPageIndicator tabStrip;
	/**
	 * Base width for tab sizing: the XML attribute if set, otherwise the shorter screen side,
	 * computed once.
	 */
	private int screenWidth = 0;
	/**
	 * Pixel value of 50dp, cached; zero until first use.
	 */
	private int hidePanelWidth = 0;
	private android.support.v4.view.ViewPager.OnPageChangeListener pageListener;
	private boolean autoScrollToVisible = true;
	/**
	 * Set by a configuration change and cleared by the next onLayout that scrolls to the current
	 * tab, which happens only while autoScrollToVisible is true.
	 */
	private boolean needsRescroll = false;

	public ScrollableIndicator(final Context context) {
		this(context, null);
	}

	public ScrollableIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Zero defaults for title height and text size mean the strip keeps its own setting, since
		// the checks below skip them.
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.AttrStyleables.ScrollableIndicator);
		screenWidth = styledAttributes.getDimensionPixelSize(0, 0);
		final int titleHeight = styledAttributes.getDimensionPixelSize(1, 0);
		final boolean hasUnderLine = styledAttributes.getBoolean(2, true);
		final int textSize = styledAttributes.getDimensionPixelSize(3, 0);
		final int selectedTextColor = styledAttributes.getColor(4, context.getResources().getColor(R.color.theme_color));
		final int textColor = styledAttributes.getColor(5, context.getResources().getColor(R.color.indicator_text_color));
		styledAttributes.recycle();
		tabStrip = new TabPageIndicator(context);
		if (titleHeight > 0) {
			tabStrip.setTitleHeight(titleHeight);
		}
		setUnderLineEnabled(hasUnderLine);
		if (textSize > 0) {
			tabStrip.setTitleTextSize(textSize);
		}
		tabStrip.setTextColors(selectedTextColor, textColor);
		addView(tabStrip);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setSmoothScrollingEnabled(true);
		// internalPageListener is already initialized here, because Java runs field initializers
		// right after super(), wherever they appear in the class.
		tabStrip.setOnPageChangeListener(internalPageListener);
	}

	/**
	 * Compares the screen positions of this view and the tab and scrolls just far enough to bring
	 * the tab fully inside; a tab already inside, or a missing tab view, causes no scroll.
	 * Example: view spans 0 to 720 and tab 650 to 850, so it scrolls right by 130. The flag picks
	 * animated smoothScrollBy over an immediate scrollBy.
	 */
	private void scrollToTab(final int index, final boolean scrollToCenter) {
		final int[] ar = new int[2];
		getLocationOnScreen(ar);
		final int panelLeft = ar[0];
		final int panelRight = ar[0] + getWidth();
		final int[] tabLoc = new int[2];
		final View tabItem = tabStrip.getTabView(index);
		if (tabItem != null) {
			tabItem.getLocationOnScreen(tabLoc);
			final int tabStartPos = tabLoc[0];
			final int tabEndPos = tabLoc[0] + tabItem.getWidth();
			if (tabStartPos < panelLeft) {
				final int distance = tabStartPos - panelLeft;
				if (scrollToCenter) {
					smoothScrollBy(distance, 0);
				}
				else {
					scrollBy(distance, 0);
				}
			}
			else if (tabEndPos > panelRight) {
				final int distance = tabEndPos - panelRight;
				if (scrollToCenter) {
					smoothScrollBy(distance, 0);
				}
				else {
					scrollBy(distance, 0);
				}
			}
		}
	}

	/**
	 * Sets the strip's width to tab width times page count and passes the per-tab width to the
	 * strip; needs viewPager set.
	 */
	private void updateTabWidths() {
		if (tabStrip != null) {
			tabStrip.getLayoutParams().width = (int) getTotalWidth();
			tabStrip.setTabWidth(this.getTabWidth());
		}
	}

	private float getHidePanelRootWidth() {
		if (hidePanelWidth == 0) {
			hidePanelWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getContext().getResources().getDisplayMetrics());
		}
		return hidePanelWidth;
	}

	/**
	 * With at most three pages the width is split by 3, otherwise by 3.5. Example: shorter side
	 * 1080px, 50dp at density 3 is 150px, leaving 930, so 310 or 265 per tab.
	 */
	private int getTabWidth() {
		return (int) ((viewPager.getAdapter().getCount() <= 3) ? ((getVerticalScreenWidth() - getHidePanelRootWidth()) / 3.0f)
				: ((getVerticalScreenWidth() - getHidePanelRootWidth()) / 3.5f));
	}

	private float getTotalWidth() {
		return (float) (this.getTabWidth() * viewPager.getAdapter().getCount());
	}

	/**
	 * Taking the shorter side gives the same tab widths in portrait and landscape.
	 */
	private float getVerticalScreenWidth() {
		if (screenWidth == 0) {
			screenWidth = Math.min(ScreenUtils2.getScreenWidth(getContext()), ScreenUtils2.getScreenHeight(getContext()));
		}
		return screenWidth;
	}

	public void scrollToCurrentItem() {
		scrollToTab(getCurrentItem(), true);
	}

	public void scrollToItem(final int index) {
		scrollToTab(index, true);
	}

	/**
	 * Rebuilds the strip's tabs, then resizes them; setViewPager calls this after storing the
	 * pager.
	 */
	public void refreshTabs() {
		if (tabStrip != null) {
			tabStrip.rebuildTabs();
		}
		updateTabWidths();
	}

	public String getCurSelectedTitle() {
		return tabStrip.getCurSelectedTitle();
	}

	public int getCurrentItem() {
		return tabStrip.getCurrentItem();
	}

	public String[] getIndicatorTitleList() {
		return tabStrip.getIndicatorTitleList();
	}

	public int getTabCount() {
		return tabStrip.getChildCount();
	}

	/**
	 * Invalidation goes to the strip only; tabStrip is null until the constructor creates it, so
	 * the check covers any earlier call.
	 */
	@Override
	public void invalidate() {
		if (tabStrip != null) {
			tabStrip.invalidate();
		}
	}

	@Override
	protected void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only marks the need; the scroll waits for onLayout, when positions reflect the new
		// configuration.
		if (!needsRescroll) {
			needsRescroll = true;
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		if (needsRescroll && autoScrollToVisible) {
			scrollToCurrentItem();
			needsRescroll = false;
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		if (tabStrip != null) {
			tabStrip.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		if (tabStrip != null) {
			tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		if (tabStrip != null) {
			tabStrip.onPageSelected(position);
		}
	}

	public void setAutoScrollToVisible(final boolean autoScrollToVisible) {
		this.autoScrollToVisible = autoScrollToVisible;
	}

	public void setBadgeView(final int position) {
		if (tabStrip != null) {
			tabStrip.setBadgeView(position);
		}
	}

	public void removeBadgeView(final int position) {
		if (tabStrip != null) {
			tabStrip.removeBadgeView(position);
		}
	}

	public void setCurrentItem(final int currentItem) {
		if (tabStrip != null) {
			tabStrip.setCurrentItem(currentItem);
		}
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setSelectedColor(final int selectedColor) {
		if (tabStrip != null) {
			tabStrip.setSelectedColor(selectedColor);
		}
	}

	public void setSelectedTextColor(final int color) {
		if (tabStrip != null) {
			tabStrip.setSelectedTextColor(color);
		}
	}

	public void setTitles(final CharSequence[] titles) {
		if (tabStrip != null) {
			tabStrip.setTitles(titles);
		}
	}

	public void setUnderLineEnabled(final boolean hasUnderLine) {
		if (tabStrip != null) {
			tabStrip.setUnderLineEnabled(hasUnderLine);
		}
	}

	public void setUnderLineHeight(final int dpval) {
		if (tabStrip != null) {
			tabStrip.setUnderLineHeight(dpval);
		}
	}

	/**
	 * The strip gets the pager first, then this view becomes the pager's listener; ViewPager keeps
	 * one such listener, so the last one set wins. The viewPager field must be set before
	 * refreshTabs, which reads the adapter's count.
	 */
	public void setViewPager(final ViewPager viewPager) {
		if (tabStrip != null) {
			tabStrip.setViewPager(viewPager);
		}
		viewPager.setOnPageChangeListener(this);
		this.viewPager = viewPager;
		refreshTabs();
	}

	/**
	 * Given to the strip in the constructor; on a page selection it scrolls that tab into view
	 * before relaying to pageListener, and it passes the other events straight through.
	 */
	private android.support.v4.view.ViewPager.OnPageChangeListener internalPageListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(final int state) {
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			if (pageListener != null) {
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(final int position) {
			scrollToItem(position);
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
		}
	};
}
