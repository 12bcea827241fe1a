package cn.welsadex.course.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar area of a translucent-status window: a plain view of the status bar's
 * height is laid over the top of the window's decor view and takes the tint colour.
 */
public class SystemBarTintManager {

    /**
     * Semi-transparent black, the tint until setTintColor is called.
     */
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final SystemBarConfig config;
    private final ViewGroup decorView;
    private View statusBarTintView;
    private int tintColor = DEFAULT_TINT_COLOR;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        decorView = (ViewGroup) window.getDecorView();
        config = new SystemBarConfig(activity);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (enabled && statusBarTintView == null) {
            statusBarTintView = new View(decorView.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            statusBarTintView.setBackgroundColor(tintColor);
            decorView.addView(statusBarTintView);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setTintColor(int color) {
        tintColor = color;
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the activity's window (from KITKAT on; earlier
     * versions have no translucent status bar).
     */
    public void setTranslucentStatus(boolean on, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * The heights of the system bars of the device, in pixels.
     */
    public static class SystemBarConfig {
        private final int statusBarHeight;
        private final int navigationBarHeight;

        SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
            navigationBarHeight = NavigationBarUtil2.getNavigationBarHeight(activity);
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
