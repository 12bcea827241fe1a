/*
 * An ImageView whose measured height is always 8/19 of the width it is offered. Its height spec is
 * replaced the same way as in the cover layout.
 */
package cn.welsadex.course.common.widget.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopicImageView extends ImageView {

	public TopicImageView(Context context) {
		super(context);
	}
	
	public TopicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TopicImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * For example, a width of 720 gives 720 × 0.42105263 ≈ 303.2, so the height is exactly 303.
	 */
	private int makeAspectHeightSpec(int widthMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = AspectRatio.scaleBy8x19(width);
		int measureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		return measureSpec;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, makeAspectHeightSpec(widthMeasureSpec)); 
	}
}
