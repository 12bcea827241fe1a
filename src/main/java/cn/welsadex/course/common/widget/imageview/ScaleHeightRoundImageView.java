/*
 * Applies the same width-driven height to RoundedImageView. A positive heightRatio from the
 * ScaleHeightImageView attributes turns the width spec's size into an exact height. With no
 * positive ratio, measurement falls through to the parent unchanged.
 */
package cn.welsadex.course.common.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.welsadex.course.Styleables;
import cn.welsadex.course.common.widget.imageview.rounded.RoundedImageView;

public class ScaleHeightRoundImageView extends RoundedImageView {
    /**
     * Negative default means no ratio: the context-only constructor and a missing attribute both
     * leave it here.
     */
    private float heightRatio = -1;

    public ScaleHeightRoundImageView(Context context) {
        super(context);
    }

    public ScaleHeightRoundImageView(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public ScaleHeightRoundImageView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrSet, Styleables.AttrStyleables.ScaleHeightImageView,
                defStyle, 0);
        heightRatio = typedArray.getFloat(0, -1);
        typedArray.recycle();
    }

    /**
     * Height is width / ratio, truncated to int. A 360 px width with ratio 2 gives exactly 180 px,
     * and 100 px with ratio 3 gives 33 px.
     */
    private int makeRatioMeasureSpec(int measureSpec) {
        int size = (int) (MeasureSpec.getSize(measureSpec) / heightRatio);
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            // Only the height spec is replaced; the width spec passes through untouched, so the
            // parent still measures width normally.
            heightMeasureSpec = makeRatioMeasureSpec(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
