/*
 * Maps a fraction and a start and end value to an interpolated value of the same type.
 */
package cn.welsadex.course.common.animation;

public interface TypeEvaluator<T> {
	public T evaluate(float fraction, T startValue, T endValue);
}
