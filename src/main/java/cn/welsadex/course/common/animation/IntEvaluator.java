/*
 * Linear interpolation on ints, truncated toward zero by the cast: fraction 0.5 from 0 to 5 gives
 * 2.5, returned as 2.
 */
package cn.welsadex.course.common.animation;

public class IntEvaluator implements TypeEvaluator<Integer> {

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int startInt = startValue;
        return (int)(startInt + fraction * (endValue - startInt));
	}

}
