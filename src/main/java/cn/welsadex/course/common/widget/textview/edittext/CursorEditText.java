/*
 * Extends the font-setting edit text with one optional listener that receives the new selection
 * bounds each time the selection or cursor moves. With no listener set, it behaves like its
 * parent.
 */
package cn.welsadex.course.common.widget.textview.edittext;

import android.content.Context;
import android.util.AttributeSet;

public class CursorEditText extends TTFEditText {
	
	public interface CursorChangeListener{
		public void onCursorChanged(int selectStart, int selectEnd);
	}
	
	private CursorChangeListener mOnCursorChangeListener = null;
	
	public CursorEditText(Context context) {
		super(context);
	}
	
	public CursorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CursorEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CursorEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public CursorChangeListener getOnCursorChangeListener() {
		return mOnCursorChangeListener;
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// A negative start means there is no selection, so the listener only hears real cursor
		// positions. When start equals end, the selection is just a caret.
		if(selStart >= 0 && mOnCursorChangeListener != null) {
			mOnCursorChangeListener.onCursorChanged(selStart, selEnd);
		}
	}
	
	public void setOnCursorChangeListener(CursorChangeListener mOnCursorChangeListener) {
		this.mOnCursorChangeListener = mOnCursorChangeListener;
	}
}
