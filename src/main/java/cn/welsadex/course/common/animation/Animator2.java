/*
 * Base animation class that keeps a lazily created listener list. start and cancel do nothing
 * here. copy returns a field-by-field clone with its own listener list holding the same listener
 * objects, and clone delegates to copy.
 */
package cn.welsadex.course.common.animation;

import java.util.ArrayList;

/**
 * Animating
 * 
 */
public abstract class Animator2 implements Cloneable {
    /**
     * 动画监听器列表
     */
    ArrayList<AnimatorListener> listeners = null;
	public interface AnimatorListener {

		/**
		 * <br>功能简述:动画开始时的回调
		 */
        void onAnimationStart(Animator2 animation);


		/**
		 * <br>功能简述:动画结束时的回调
		 */
        void onAnimationEnd(Animator2 animation);

		/**
		 * <br>功能简述:动画取消时的回调
		 */
        void onAnimationCancel(Animator2 animation);

		/**
		 * <br>功能简述:动画重复时的回调
		 */
        void onAnimationRepeat(Animator2 animation);
    }

	/**
	 * <br>功能简述:开始动画
	 */
	public void start() {
	}

	/**
	 * <br>功能简述:添加监听器
	 * 
	 */
	public void addListener(AnimatorListener listener) {
		// The list is created on the first add. A null list means no listener was ever added, and
		// duplicates are kept.
		if (this.listeners == null) {
			this.listeners = new ArrayList<AnimatorListener>();
		}
		this.listeners.add(listener);
	}

	/**
	 * <br>功能简述:取消动画
	 */
	public void cancel() {
	}

	public Animator2 copy() {
		try {
			// Calls Object.clone, not this class's clone, which itself calls copy, so there is no
			// recursion.
			Animator2 clone = (Animator2) super.clone();
			if (this.listeners != null) {
	            ArrayList<AnimatorListener> oldListeners = this.listeners;
	            // A fresh list for the clone means adding listeners to it leaves the original's
	            // list unchanged.
	            clone.listeners = new ArrayList<AnimatorListener>();
	            int numListeners = oldListeners.size();
	            for (int i = 0; i < numListeners; ++i) {
	                clone.listeners.add(oldListeners.get(i));
	            }
	        }
			return clone;
		} catch (CloneNotSupportedException e) {
			// Cannot happen in practice, because the class implements Cloneable.
			throw new AssertionError();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

}
