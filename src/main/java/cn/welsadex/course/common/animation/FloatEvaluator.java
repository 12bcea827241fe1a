/*
 * Linear interpolation on floats: fraction 0.25 from 10 to 30 gives 10 + 0.25 × 20 = 15.
 */
package cn.welsadex.course.common.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

	@Override
	public Float evaluate(float fraction, Number startValue, Number endValue) {
		float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
	}

}
