/*
 * Plays a two-stage pop-in animation on a view: it spins once, then grows to full size with an
 * overshooting bounce.
 */
package cn.welsadex.course.control.course;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class AnimatorUtils {
	private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	/**
	 * A tension of 4 makes the scale overshoot past 1 noticeably before it settles.
	 */
	private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4f);
	
	public static void playEntryAnimation(View target, AnimatorListenerAdapter listenerAdapter) {
		AnimatorSet entryAnimation = new AnimatorSet();
		
		ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", 0, 360);
		rotation.setDuration(300);
		rotation.setInterpolator(accelerateInterpolator);
		
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1);
		scaleX.setDuration(300);
		scaleX.setInterpolator(overshootInterpolator);
		
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1);
		scaleY.setDuration(300);
		scaleY.setInterpolator(overshootInterpolator);
		// The listener sits on scaleY, which runs last together with scaleX. Its end callback
		// therefore fires only after the whole 600 ms sequence (300 ms spin plus 300 ms scale) has
		// finished.
		scaleY.addListener(listenerAdapter);

		entryAnimation.play(rotation);
		// Both scales start together once the rotation finishes.
		entryAnimation.play(scaleX).with(scaleY).after(rotation);
		entryAnimation.start();
	}
}
