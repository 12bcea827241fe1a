/*
 * An ImageView that always takes its height from its measured width through heightForWidth,
 * whatever height the parent allows.
 */
package cn.welsadex.course.control.discover.topic.expert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This is a special {@link android.widget.ImageView} whose height is derived
 * from its width, specifically for expert topic
 * 
 */
public class ExpertTopicImageView extends ImageView {

	public ExpertTopicImageView(Context context) {
		super(context);
	}

	public ExpertTopicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpertTopicImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scales the width by a fixed factor and truncates, so a width of 600 gives 220.
	 */
	public static int heightForWidth(int width) {
		return (int) (width * 0.36666667F);
	}

	private int makeHeightSpec(int widthMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = heightForWidth(width);
		return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is replaced with an EXACTLY spec, so layout height attributes
		// have no effect on the measured height.
		heightMeasureSpec = makeHeightSpec(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
