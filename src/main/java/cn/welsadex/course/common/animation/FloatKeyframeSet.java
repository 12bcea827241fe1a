/*
 * Float-specialised keyframe set. It interpolates between the two keyframes that bracket a
 * fraction without boxing values, unless an evaluator is set. Below 0 or above 1 it extrapolates
 * from the first or last interval. With exactly two keyframes it caches their values on the first
 * call. Copies are built from fresh keyframe copies, so a copy's cache starts empty again.
 */
package cn.welsadex.course.common.animation;

import android.view.animation.Interpolator;

import cn.welsadex.course.common.animation.Keyframe.FloatKeyframe;

import java.util.ArrayList;

class FloatKeyframeSet extends KeyframeSet {

	private float startValue;
    private float endValue;
    private float delta;
    /**
     * True until the first two-keyframe evaluation fills startValue, endValue and delta. Later
     * changes to the keyframes' values are not seen after that.
     */
    private boolean firstRun = true;

	public FloatKeyframeSet(FloatKeyframe... keyframes) {
		super(keyframes);
	}
	
	/**
	 * Each keyframe is duplicated, so the copy shares no keyframe objects. The copy is built
	 * through the constructor, so its evaluator starts unset.
	 */
	public FloatKeyframeSet copyPoints() {
        ArrayList<Keyframe> _keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        FloatKeyframe[] newKeyframes = new FloatKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = (FloatKeyframe) _keyframes.get(i).copy();
        }
        FloatKeyframeSet floatKeyframeSet = new FloatKeyframeSet(newKeyframes);
        return floatKeyframeSet;
    }

	@Override
	public Object getValue(float fraction) {
		return getFloatValue(fraction);
	}
	
	public float getFloatValue(float fraction) {
	        // With two keyframes, the set-wide interpolator (taken from the last keyframe in the
	        // constructor) is applied to the whole fraction.
	        if (keyframeCount == 2) {
	            if (firstRun) {
	                firstRun = false;
	                startValue = ((FloatKeyframe) keyframes.get(0)).getFloatValue();
	                endValue = ((FloatKeyframe) keyframes.get(1)).getFloatValue();
	                delta = endValue - startValue;
	            }
	            if (interpolator != null) {
	                fraction = interpolator.getInterpolation(fraction);
	            }
	            if (evaluator == null) {
	                // Without an evaluator the result is linear: start 10, end 30, fraction 0.5
	                // gives 10 + 0.5 × 20 = 20.
	                return startValue + (fraction * delta);
	            } else {
	                return ((Number)evaluator.evaluate(fraction, startValue, endValue)).floatValue();
	            }
	        }
	        // Below 0 the first interval is extrapolated. With keyframes at 0→0 and 0.5→50,
	        // fraction −0.2 gives interval −0.4 and value −20.
	        if (fraction <= 0f) {
	            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
	            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(1);
	            float prevValue = prevKeyframe.getFloatValue();
	            float nextValue = nextKeyframe.getFloatValue();
	            final float prevFraction = prevKeyframe.getFraction();
	            final float nextFraction = nextKeyframe.getFraction();
	            final Interpolator interpolator = nextKeyframe.getInterpolator();
	            if (interpolator != null) {
	                fraction = interpolator.getInterpolation(fraction);
	            }
	            final float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
	            if (evaluator == null) {
	                return prevValue + intervalFraction * (nextValue - prevValue);
	            } else {
	                return ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
	            }
	        } else if (fraction >= 1f) {
	            final FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 2);
	            final FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(keyframeCount - 1);
	            float prevValue = prevKeyframe.getFloatValue();
	            float nextValue = nextKeyframe.getFloatValue();
	            final float prevFraction = prevKeyframe.getFraction();
	            final float nextFraction = nextKeyframe.getFraction();
	            final Interpolator interpolator = nextKeyframe.getInterpolator();
	            if (interpolator != null) {
	                fraction = interpolator.getInterpolation(fraction);
	            }
	            final float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
	            if (evaluator == null) {
	                return prevValue + intervalFraction * (nextValue - prevValue);
	            } else {
	                return ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
	            }
	        }
	        // Finds the first keyframe whose fraction exceeds the input. With keyframes 0→0,
	        // 0.5→50 and 1→100, fraction 0.75 skips index 1 and stops at index 2, giving interval
	        // (0.75 − 0.5) / 0.5 = 0.5 and value 75.
	        FloatKeyframe prevKeyframe = (FloatKeyframe) keyframes.get(0);
	        for (int i = 1; i < keyframeCount; ++i) {
	            FloatKeyframe nextKeyframe = (FloatKeyframe) keyframes.get(i);
	            if (fraction < nextKeyframe.getFraction()) {
	                final Interpolator interpolator = nextKeyframe.getInterpolator();
	                if (interpolator != null) {
	                    fraction = interpolator.getInterpolation(fraction);
	                }
	                final float intervalFraction = (fraction - prevKeyframe.getFraction()) /
	                    (nextKeyframe.getFraction() - prevKeyframe.getFraction());
	                float prevValue = prevKeyframe.getFloatValue();
	                float nextValue = nextKeyframe.getFloatValue();
	                if (evaluator == null) {
	                    return prevValue + intervalFraction * (nextValue - prevValue);
	                } else {
	                    return ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
	                }
	            }
	            prevKeyframe = nextKeyframe;
	        }
	        // Reached only if no keyframe fraction exceeds the input, for example when the last
	        // keyframe's fraction is below 1.
	        return ((Number)keyframes.get(keyframeCount - 1).getValue()).floatValue();
	}

	@Override
	public FloatKeyframeSet copy() {
		return copyPoints();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copyPoints();
	}

}
