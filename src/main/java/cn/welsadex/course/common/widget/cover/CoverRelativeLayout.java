/*
 * A RelativeLayout whose height is always set to 9/16 of the width it is offered. The parent's
 * height spec is ignored.
 */
package cn.welsadex.course.common.widget.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CoverRelativeLayout extends RelativeLayout {
	
	public CoverRelativeLayout(Context context) {
		super(context);
	}
	
	public CoverRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CoverRelativeLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * Uses the width spec's size whatever its mode and turns the derived height into an EXACTLY
	 * spec. For example, a width of 720 gives a height of 405.
	 */
	private int makeAspectHeightSpec(int widthMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = AspectRatio.scaleBy9x16(width);
		int measureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		return measureSpec;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// heightMeasureSpec is discarded, so layout height attributes have no effect on the
		// measured height.
		super.onMeasure(widthMeasureSpec, makeAspectHeightSpec(widthMeasureSpec)); 
	}
}
