/*
 * A checkbox that converts its dp size constants to pixels when it is built. It then caps its
 * height and adjusts its left padding. Before the checked state toggles, it lets a listener veto
 * the click.
 */
package cn.welsadex.course.common.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.welsadex.course.utils.ScreenUtils2;

public class CustomCheckBox extends CheckBox{

	/**
	 * Left padding cap in dp. The constructor overwrites it with the pixel value, so after
	 * construction it holds pixels.
	 */
	private int paddingLeft = 26;
	// checkbox的最大高度
	private int maxHeightDp = 26;
	// 默认间距为4dp
	private int defaultPadding = 4;

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each dp field is multiplied by this factor. With a factor of 2.0, the max height becomes
		// 52, the padding cap 52 and the default padding 8.
		float density = ScreenUtils2.getDensity(context);
		setMaxHeight((int) (maxHeightDp * density));
		paddingLeft =  (int)(paddingLeft * density);
		defaultPadding = (int)(defaultPadding * density);
		
		// Padding above the cap is clamped and padding of 0 gets the default. Anything from 1 up
		// to the cap is kept. At factor 2.0, 60 becomes 52, 0 becomes 8 and 20 stays 20.
		if(getPaddingLeft() > paddingLeft) {
			setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		} else if(getPaddingLeft() == 0) {
			setPadding(defaultPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
	}
	
	@Override
	public boolean performClick() {
		if (beforeCheckedListener != null) {
			// isChecked() still holds the state before the toggle, because super.performClick()
			// does the toggling. Returning true reports the click as handled and leaves the state
			// unchanged.
			if (beforeCheckedListener.onBeforeCheckedChange(this, isChecked())) {
				return true;
			}
		}
		return super.performClick();
	}
	
	/**
	 * 状态改变之前的事件
	 */
	public interface BeforeCheckedChangeListener {

		/**
		 * 
		 * @param check：原先的状态
		 * @return 如果返回true, 则本次事件被拦截, 状态不会改变. 
		 */
		boolean onBeforeCheckedChange(CustomCheckBox checkbox, boolean check);
	}

	/**
	 * When this is null, every click passes straight to the normal toggle.
	 */
	private BeforeCheckedChangeListener beforeCheckedListener;

	public void setBeforeCheckedChangeListener(BeforeCheckedChangeListener listener) {
		beforeCheckedListener = listener;
	}
}
