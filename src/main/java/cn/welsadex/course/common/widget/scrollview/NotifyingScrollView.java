package cn.welsadex.course.common.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that allows other classes to be notified when the scroll
 * position has changed.
 * 监听滑动位置的ScrollView
 */
public class NotifyingScrollView extends ScrollView {

	/**
	 * Each constructor only passes its arguments to ScrollView; the listener starts out null.
	 */
	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingScrollView(Context context) {
		super(context);
	}
	
	/**
	 * Interface definition for a callback to be invoked when the scroll
	 * position has changed.
	 */
	public static interface OnScrollChangedListener {
		public void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedListener listener;
	
	/**
	 * super runs first so the view's own scroll handling is done before the listener hears of it.
	 * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the previous
	 * ones.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged2(this, l, t, oldl, oldt);
		}
	}
	
	/**
	 * Only one listener is kept, so each call replaces the last one; passing null stops
	 * notifications.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

}
