package cn.welsadex.course.control.personal.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.welsadex.course.R;

/**
 * The stretchable head of a user's (or a provider's) page, set on a GridListView with setHeadView.
 * Pulling the list down makes it taller; once it has shrunk back to its laid-out height the restore
 * listener is told, and the page then reloads what a pull asked for.
 */
public class HomePageHeader extends FrameLayout {

    /**
     * Told when the head is back at its laid-out height after a pull stretched it.
     */
    public interface OnRestoreListener {
        void onRestore();
    }

    private OnRestoreListener restoreListener;
    private int originalHeight = 0;
    private int bgOriginalHeight = 0;
    private boolean stretched = false;

    public HomePageHeader(Activity activity) {
        this(activity, R.layout.view_homepage_header);
    }

    /**
     * With another layout (a provider's head); its first child is the background that stretches.
     */
    public HomePageHeader(Activity activity, int layoutId) {
        super(activity);
        LayoutInflater.from(activity).inflate(layoutId, this, true);
    }

    public void setOnRestoreListener(OnRestoreListener listener) {
        this.restoreListener = listener;
    }

    /**
     * The height of the background before any pull (0 until the first layout).
     */
    public int getBgOriginalHeight() {
        return bgOriginalHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (originalHeight == 0) {
            originalHeight = h;
            bgOriginalHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : h;
            if (bgOriginalHeight == 0) {
                bgOriginalHeight = h;
            }
            return;
        }
        if (h > originalHeight) {
            stretched = true;
        } else if (stretched) {
            stretched = false;
            if (restoreListener != null) {
                restoreListener.onRestore();
            }
        }
    }

    /**
     * Once the head's info block is laid out, the background is made as tall as it, so the blurred
     * image sits behind the whole block.
     */
    public static class BackgroundFitter implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View background;
        private final View baseInfoLayout;

        public BackgroundFitter(View background, View baseInfoLayout) {
            this.background = background;
            this.baseInfoLayout = baseInfoLayout;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            if (baseInfoLayout.getHeight() <= 0) {
                return;
            }
            baseInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            ViewGroup.LayoutParams lp = background.getLayoutParams();
            lp.height = baseInfoLayout.getHeight();
            background.setLayoutParams(lp);
        }
    }
}
