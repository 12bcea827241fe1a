package cn.welsadex.course.control.input;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws its drawable vertically centered in the line. The drawable must already have bounds, which
 * give its size.
 */
public class CenteredImageSpan extends DynamicDrawableSpan {

    private Drawable drawable;

    public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
        // The draw below ignores this alignment and always centers.
        super(verticalAlignment);
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable d = getDrawable();

        // save/restore undo the translate so later drawing is not shifted.
        canvas.save();

        // Example: top 0, bottom 60 and a drawable 40 high give spaceAbove 20 and an offset of 10.
        Rect rect = d.getBounds();

        // Calculate the height available in Canvas (this compensates for
        // newlines)
        int visibleHeight = bottom - top;

        // Calculate the amount of space unavailable to draw (this includes
        // line spacing)
        int spaceAbove = visibleHeight - (rect.bottom - rect.top);

        // Amount of space that can actually be used = spaceAbove / 2 on top, /2
        // on the bottom (assuming you want to vertically center the drawable).
        // Add to top since that is the y-axis offset.
        int transY = top + spaceAbove / 2;

        // Translate to transY
        canvas.translate(x, transY);

        // Draw the drawable
        d.draw(canvas);

        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
