package cn.welsadex.course.common.compat.view;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Before Honeycomb a View has no translation properties. The proxy keeps the translation itself
 * and draws it through a never-ending, filled-after Animation set on the view.
 */
public final class ViewProxy extends Animation {

    public static final boolean NEEDS_PROXY = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private static final WeakHashMap<View, ViewProxy> PROXIES = new WeakHashMap<View, ViewProxy>();

    private final WeakReference<View> viewRef;
    private float translationX;
    private float translationY;

    /**
     * One proxy per view; a later wrap of the same view returns the same proxy.
     */
    public static ViewProxy wrap(View view) {
        ViewProxy proxy = PROXIES.get(view);
        // A view whose animation was replaced gets a fresh proxy.
        if (proxy == null || proxy != view.getAnimation()) {
            proxy = new ViewProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    private ViewProxy(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            this.translationX = translationX;
            invalidate();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            this.translationY = translationY;
            invalidate();
        }
    }

    private void invalidate() {
        View view = viewRef.get();
        if (view != null && view.getParent() instanceof View) {
            ((View) view.getParent()).invalidate();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            Matrix matrix = t.getMatrix();
            matrix.setTranslate(translationX, translationY);
        }
    }
}
