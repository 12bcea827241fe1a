/*
 * ViewPager banner whose height is derived from its measured width through an AspectRatio helper,
 * and which decides with its scrolling parent who owns each touch. Every event first goes to a
 * GestureDetector that this view also serves as listener, so a single tap reports the current page
 * index to an OnPageClickListener. When scrolling is enabled, onTouchEvent sums horizontal and
 * vertical travel and asks the parent not to intercept while horizontal travel leads or ties,
 * letting a vertical drag go to the parent. Plain click listeners are refused, so taps must go
 * through setViewPagerOnClickListener.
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

public class BannerViewPager extends BaseViewPager implements  GestureDetector.OnGestureListener{

	/**
	 * The instance of Gesture detector. To differentiate your click or
	 * swiper/fling event.
	 * 
	 */
	private GestureDetector gestureDetector;
	/**
	 * Remembers whether the parent was last told not to intercept, so ACTION_CANCEL only releases
	 * a request that is still in force.
	 */
	private boolean disallowIntercept = true;
	private boolean canScroll = true; 	//是否可以滑动
	private OnPageClickListener pageClickListener;
	
	/**
	 * Anchor in raw screen coordinates; reset on ACTION_DOWN and each time the horizontal branch
	 * wins, but left in place while vertical travel leads.
	 */
	private float downX;
	private float downY;
	/**
	 * Absolute travel summed over the gesture, zeroed on each ACTION_DOWN.
	 */
	private float totalDx;
	private float totalDy;
	
	public BannerViewPager(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
	}
	
	
	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}
	
	/**
	 * 高度计算
	 */
	private int measureExactly(int mode) {
		// The width spec's size is scaled by AspectRatio and returned as an EXACTLY spec, so the
		// height follows the width whatever height the parent offers.
		int size = View.MeasureSpec.getSize(mode);
		size = AspectRatio.scaleByHalf(size);
		size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		return size;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for the height argument and heightMeasureSpec is ignored.
		super.onMeasure(widthMeasureSpec, measureExactly(widthMeasureSpec));
	}
	
	
	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Fed before the canScroll check, so taps are detected even with scrolling disabled; its
		// return value is ignored and the result comes from ViewPager's own handling.
		getGestureDetector().onTouchEvent(ev);
		
		if (!canScroll) {
			result = super.onTouchEvent(ev);
		} else {
			// Raw coordinates do not depend on this view's position or scroll offset.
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
				// Example: down at (100,100), then a move to (103,110) gives totals 3 and 10, so
				// the parent may intercept. The anchor stays put, so a move to (120,102) adds 20
				// and 2, giving totals 23 and 12, and the pager reclaims the gesture. Two or more
				// pointers always keep it.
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
				// The parent is released on cancel only if the last request still forbids
				// intercepting.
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
		// Reports the page shown at tap time; returning true marks the tap consumed within the
		// detector.
		if (pageClickListener != null) {
			pageClickListener.onPageClick(getCurrentItem());
		}
		return true;
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Click listeners are refused with an exception because taps arrive through the gesture
		// detector and go to OnPageClickListener.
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
