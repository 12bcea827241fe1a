/*
 * Adds a press overlay to an ImageView. Three values (style, corner radius, color) are read from
 * XML attributes, and draw() paints the overlay on top of the image through PressDrawHelper.
 * refreshDrawableState keeps the pressed flag current through the same helper. The context-only
 * constructor reads no attributes, so it keeps style 0 and color 0.
 */
package cn.welsadex.course.common.widget.imageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.welsadex.course.Styleables;
import cn.welsadex.course.common.widget.presslayout.PressDrawHelper;

/**
 * ImageView that draws a press effect over its content, chosen by the pressStyle attribute.
 */
public class PressImageView extends ImageView {

    private int pressStyle = 0;
    private int pressRadius = 0;
    private int pressColor = 0;
    private boolean pressed = false;
    private boolean pressEnabled = true;

    public PressImageView(Context context) {
        super(context);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    @TargetApi(21)
    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    /**
     * Reads values by position in the styleable array: 0 is the style, 1 the radius in pixels, 2
     * the color. Current field values act as defaults.
     */
    private void loadAttributes(Context context, AttributeSet attrSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attrSet, Styleables.AttrStyleables.PressImageView);
        pressStyle = typedArray.getInt(0, pressStyle);
        pressRadius = typedArray.getDimensionPixelSize(1, pressRadius);
        pressColor = typedArray.getColor(2, pressColor);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs after the content is drawn so the overlay appears above the image.
        super.draw(canvas);
        if (pressEnabled) {
            // Style 2 is a circle, 1 a rounded rect using pressRadius, 0 the whole view. Any other
            // value draws no overlay.
            if (2 == pressStyle) {
                PressDrawHelper.drawCirclePress(this, canvas, pressColor);
            } else if (1 == pressStyle) {
                PressDrawHelper.drawRoundRectPress(this, canvas, pressColor, pressRadius);
            } else if (0 == pressStyle) {
                PressDrawHelper.drawPress(this, canvas, pressColor);
            }
        }
    }

    @Override
    public void refreshDrawableState() {
        // Updated before super so the state is current when the framework reacts to the refresh.
        pressed = PressDrawHelper.updatePressState(this, pressed);
        super.refreshDrawableState();
    }

    /**
     * Does not invalidate, so the change shows only on the next draw.
     */
    public void setIsPressAble(boolean isPressble) {
        pressEnabled = isPressble;
    }
}
