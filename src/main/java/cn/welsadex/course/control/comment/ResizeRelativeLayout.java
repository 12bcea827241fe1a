/*
 * RelativeLayout that reports each size change to one optional ResizeListener. onSizeChanged runs
 * the normal RelativeLayout handling first, then forwards the new and old width and height. A
 * listener set later replaces the earlier one, and setting null stops the callbacks.
 */
package cn.welsadex.course.control.comment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The annotation marks this constructor for lint as needing API level 19 (KITKAT) or higher.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The single listener; it is null until setOnResizeListener is called.
     */
    private ResizeListener listener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after the base class has handled the new size.
        if (listener != null) {
            listener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeListener(ResizeListener listener) {
        this.listener = listener;
    }

    public interface ResizeListener {
        public void onResize(int w, int h, int oldw, int oldh);
    }

}
