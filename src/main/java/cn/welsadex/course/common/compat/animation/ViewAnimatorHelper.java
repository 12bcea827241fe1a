package cn.welsadex.course.common.compat.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A small fluent wrapper over the view's property animator: set the targets and the duration,
 * then start. of(view) returns a new wrapper each time, but all wrappers of one view drive the
 * same animator, so cancel() on one stops an animation started through another.
 */
public class ViewAnimatorHelper {
    private final ViewPropertyAnimator animator;

    private ViewAnimatorHelper(View view) {
        this.animator = view.animate();
    }

    public static ViewAnimatorHelper of(View view) {
        return new ViewAnimatorHelper(view);
    }

    public ViewAnimatorHelper alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimatorHelper translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewAnimatorHelper translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewAnimatorHelper duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
