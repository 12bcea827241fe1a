/*
 * Extends the press-effect ImageView so that its height follows its width. A positive heightRatio
 * read from XML is treated as width divided by height. onMeasure then replaces the height spec
 * with an exact size derived from the width spec's size.
 */
package cn.welsadex.course.common.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.welsadex.course.Styleables;

public class ScaleHeightPressImageView extends PressImageView {
    /**
     * Stays -1 (disabled) for the context-only constructor or when the attribute is absent.
     */
    private float heightRatio = -1;

    public ScaleHeightPressImageView(Context context) {
        super(context);
    }

    public ScaleHeightPressImageView(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public ScaleHeightPressImageView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrSet, Styleables.AttrStyleables.ScaleHeightImageView,
                defStyle, 0);
        heightRatio = typedArray.getFloat(0, -1);
        typedArray.recycle();
    }

    /**
     * Divides the width by the ratio and truncates. A width of 300 with ratio 1.5 gives an exact
     * height of 200, and 100 with ratio 3 gives 33.
     */
    private int makeRatioMeasureSpec(int measureSpec) {
        int size = (int) (MeasureSpec.getSize(measureSpec) / heightRatio);
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or negative ratios keep the normal height measurement.
        if (heightRatio > 0) {
            heightMeasureSpec = makeRatioMeasureSpec(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
