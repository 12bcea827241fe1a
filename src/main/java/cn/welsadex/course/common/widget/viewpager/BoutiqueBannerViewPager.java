/*
 * ViewPager banner that sizes its height from its measured width with the AspectRatio helper
 * scaleBy8x19Alt, and shares vertical drags with a scrolling parent. Every touch event is first
 * fed to a GestureDetector backed by this view's own listener methods, so a single tap reports the
 * current page index to the registered OnPageClickListener. With scrolling enabled, onTouchEvent
 * sums absolute horizontal and vertical travel since ACTION_DOWN. While horizontal travel leads or
 * ties, or two or more fingers are down, the parent is told not to intercept; otherwise it may
 * take the drag. setOnClickListener throws, so taps go through setViewPagerOnClickListener.
 */
package cn.welsadex.course.common.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.viewpager.base.BaseViewPager;

public class BoutiqueBannerViewPager extends BaseViewPager implements  GestureDetector.OnGestureListener{

	/**
	 * The instance of Gesture detector. To differentiate your click or
	 * swiper/fling event.
	 * 
	 */
	private GestureDetector gestureDetector;
	/**
	 * True while the parent has been asked not to intercept; ACTION_CANCEL checks it before
	 * releasing that request.
	 */
	private boolean disallowIntercept = true;
	private boolean canScroll = true; 	//是否可以滑动
	private OnPageClickListener pageClickListener;
	
	/**
	 * Raw-coordinate anchor, moved only on ACTION_DOWN or when horizontal travel wins.
	 */
	private float downX;
	private float downY;
	/**
	 * Gesture-wide sums of absolute travel, cleared on every ACTION_DOWN.
	 */
	private float totalDx;
	private float totalDy;
	
	public BoutiqueBannerViewPager(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
	}
	
	
	public BoutiqueBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}
	
	/**
	 * 高度计算
	 */
	private int measureExactly(int mode) {
		// Size from the width spec, scaled by AspectRatio, becomes an EXACTLY height spec, so the
		// banner's height tracks its width.
		int size = View.MeasureSpec.getSize(mode);
		size = AspectRatio.scaleBy8x19Alt(size);
		size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		return size;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height comes from the width spec; the parent's heightMeasureSpec is not used.
		super.onMeasure(widthMeasureSpec, measureExactly(widthMeasureSpec));
	}
	
	
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Runs before the canScroll test, so tap detection works even when paging is locked; the
		// detector's return value does not affect the result.
		getGestureDetector().onTouchEvent(ev);
		
		// With paging locked, the event goes straight to ViewPager with no parent negotiation.
		if (!canScroll) {
			result = super.onTouchEvent(ev);
		} else {
			final float x = ev.getRawX();
			final float y = ev.getRawY();
			int action = MotionEventCompat.getActionMasked(ev);
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				totalDy = 0;
				totalDx = 0;
				downX = x;
				downY = y;
				// 按下时也执行ACTION_MOVE的判断
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(x - downX);
				float dy = Math.abs(y - downY);
				totalDx += dx;
				totalDy += dy;
				// Example: down at (50,50), then a move to (52,70) yields totals 2 and 20, so the
				// parent may intercept. A later move to (80,52), measured from the unchanged
				// anchor, adds 30 and 2, giving totals 32 and 22, and the pager takes the gesture
				// back.
				if (totalDx > totalDy || Math.abs(totalDx - totalDy) < 0.00001f
						|| ev.getPointerCount()>=2) {
					disallowIntercept = true;
					downX = x;
					downY = y;
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					disallowIntercept = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// The release happens only if the last request still blocks the parent.
				if (disallowIntercept) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			default:
				break;
			}
			result = super.onTouchEvent(ev);
		}
		return result;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The index is read when the tap completes; returning true tells the detector the tap was
		// consumed.
		if (pageClickListener != null) {
			pageClickListener.onPageClick(getCurrentItem());
		}
		return true;
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Any plain click listener is rejected with an exception; page taps are delivered via
		// OnPageClickListener instead.
		throw new IllegalArgumentException(" please use setViewPagerOnClickListener");
	}
	
	/**
	 * 设置ViewPager触摸的监听器.
	 */
	public void setViewPagerOnClickListener(OnPageClickListener onPageClickListener) {
		this.pageClickListener = onPageClickListener;
	}
	
	/**
	 * ViewPager手势监听器
	 * 
	 */
	public interface OnPageClickListener {

		public void onPageClick(int position);
	}

	public void setCanScroll(Boolean canScroll) {
		this.canScroll = canScroll;
	}
	
}
