package cn.welsadex.course.common.compat;

import android.annotation.SuppressLint;
import android.view.View;

import cn.welsadex.course.common.compat.view.ViewProxy;

/**
 * The View translation methods need API 11. They are only reached through HoneycombTranslation
 * when ViewProxy.NEEDS_PROXY is false, which is why the NewApi lint is suppressed.
 */
@SuppressLint("NewApi")
public final class ViewTranslation {

    private static final class HoneycombTranslation {

        static float getTranslationY(final View view) {
            return view.getTranslationY();
        }

        static void setTranslationX(final View view, final float translationX) {
            view.setTranslationX(translationX);
        }

        static void setTranslationY(final View view, final float translationY) {
            view.setTranslationY(translationY);
        }
    }

    /**
     * Gets the Y translation of the view, through the proxy when one is needed.
     *
     * @param view The View being operated on
     * @return The current translation y value of the View.
     */
    public static float getTranslationY(final View view) {
        // The choice is made on every call, so proxied and direct reads follow the same
        // NEEDS_PROXY value as the setters.
        return ViewProxy.NEEDS_PROXY ? ViewProxy.wrap(view).getTranslationY() : HoneycombTranslation
                .getTranslationY(view);
    }

    /**
     * Sets the X translation of the view, through the proxy when one is needed.
     *
     * @param view         The View being operated on
     * @param translationX The distance in the X direction that the view's x
     *                     position is offset by.
     */
    public static void setTranslationX(final View view, final float translationX) {
        if (ViewProxy.NEEDS_PROXY) {
            ViewProxy.wrap(view).setTranslationX(translationX);
        } else {
            HoneycombTranslation.setTranslationX(view, translationX);
        }
    }

    /**
     * Sets the Y translation of the view, through the proxy when one is needed.
     *
     * @param view         The View being operated on
     * @param translationY The distance in the Y direction that the view's y
     *                     position is offset by.
     */
    public static void setTranslationY(final View view, final float translationY) {
        if (ViewProxy.NEEDS_PROXY) {
            ViewProxy.wrap(view).setTranslationY(translationY);
        } else {
            HoneycombTranslation.setTranslationY(view, translationY);
        }
    }
}
