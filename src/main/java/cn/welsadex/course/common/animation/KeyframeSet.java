/*
 * Holds an ordered list of keyframes and maps an animation fraction to a value. It finds the pair
 * of keyframes around the fraction, rescales the fraction into that interval, applies the next
 * keyframe's interpolator, and passes the result to the evaluator. ofFloat spreads values evenly
 * over [0, 1] and builds a float set, while copy and clone build a new set from copied keyframes.
 */
package cn.welsadex.course.common.animation;

import android.view.animation.Interpolator;

import cn.welsadex.course.common.animation.Keyframe.FloatKeyframe;

import java.util.ArrayList;
import java.util.Arrays;

class KeyframeSet {
	int keyframeCount;
	ArrayList<Keyframe> keyframes;
    Keyframe firstKeyframe;
    Keyframe lastKeyframe;
    TypeEvaluator evaluator;
    Interpolator interpolator;
   
    /**
     * Needs at least one keyframe, because get(0) and get(keyframeCount − 1) throw on an empty
     * list. The keyframes are assumed to be in ascending fraction order.
     */
    public KeyframeSet(Keyframe... keyframes) {
    	(keyframeCount) = keyframes.length;
    	this.keyframes = new ArrayList<Keyframe>();
    	this.keyframes.addAll(Arrays.asList(keyframes));
    	firstKeyframe = this.keyframes.get(0);
    	lastKeyframe = this.keyframes.get(keyframeCount - 1);
    	// Only the last keyframe's interpolator is kept as the set-wide one, and it is used only
    	// in the two-keyframe case.
    	interpolator = lastKeyframe.getInterpolator();
	}
    
    /**
     * 将任意数量的float值构建成keyframeSet 这些float值中两者相邻的值等分整个动画的[0..1]fraction
     * @param values 初始float值。
     * @return KeyframeSet
     */
    public static KeyframeSet ofFloat(float... values) {
        int numKeyframes = values.length;
        // At least two slots are allocated, so a single value still gets a start and an end
        // keyframe. An empty values array throws at values[0].
        FloatKeyframe keyframes[] = new FloatKeyframe[Math.max(numKeyframes,2)];
        if (numKeyframes == 1) {
        	// A single value becomes the end value. The start keyframe has no value set, so its
        	// float value is 0.
        	keyframes[0] = (FloatKeyframe) Keyframe.ofFloat(0f);
        	keyframes[1] = (FloatKeyframe) Keyframe.ofFloat(1f, values[0]);
        } else {
        	keyframes[0] = (FloatKeyframe) Keyframe.ofFloat(0f, values[0]);
            for (int i = 1; i < numKeyframes; ++i) {
                // Evenly spaced fractions: values {0, 50, 100} get fractions 0, 0.5 and 1.
                keyframes[i] = (FloatKeyframe) Keyframe.ofFloat((float) i / (numKeyframes - 1), values[i]);
            }
        }
        return new FloatKeyframeSet(keyframes);
    }
    /**
     * 根据float类型值，得到该动画到这个进度（fraction）进度现在的值。
     * @param fraction 可以超过[0...1]范围，但是指是有在该区域内的值在使用过程中才是有意义的。
     */
	public Object getValue(float fraction) {
        if (keyframeCount == 2) {
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            // The evaluator must have been set through setEvaluator before any getValue call.
            return evaluator.evaluate(fraction, firstKeyframe.getValue(), lastKeyframe.getValue());
        }
        // Fractions at or below 0 extrapolate along the first interval, and fractions at or above
        // 1 along the last one.
        if (fraction <= 0f) {
            final Keyframe nextKeyframe = keyframes.get(1);
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float prevFraction = firstKeyframe.getFraction();
            float intervalFraction = (fraction - prevFraction) / (nextKeyframe.getFraction() - prevFraction);
            return evaluator.evaluate(intervalFraction, firstKeyframe.getValue(), nextKeyframe.getValue());
        } else if (fraction >= 1f) {
            final Keyframe prevKeyframe = keyframes.get(keyframeCount - 2);
            final Keyframe nextKeyframe = lastKeyframe;
            final Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            final float prevFraction = prevKeyframe.getFraction();
            final float intervalFraction = (fraction - prevFraction) / (nextKeyframe.getFraction() - prevFraction);
            return evaluator.evaluate(intervalFraction, prevKeyframe.getValue(), nextKeyframe.getValue());
        }
        // Walks forward to the first keyframe whose fraction exceeds the input and interpolates
        // from the keyframe before it.
        Keyframe prevKeyframe = firstKeyframe;
        for (int i = 1; i < keyframeCount; ++i) {
            Keyframe nextKeyframe = keyframes.get(i);
            if (fraction < nextKeyframe.getFraction()) {
                final Interpolator interpolator = nextKeyframe.getInterpolator();
                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                final float prevFraction = prevKeyframe.getFraction();
                final float intervalFraction =
                        (fraction - prevFraction) / (nextKeyframe.getFraction() - prevFraction);
                return evaluator.evaluate(intervalFraction, prevKeyframe.getValue(),
                        nextKeyframe.getValue());
            }
            prevKeyframe = nextKeyframe;
        }
        // Returned when no keyframe fraction exceeds the input.
        return lastKeyframe.getValue();
	}
	
	public void setEvaluator(TypeEvaluator evaluator) {
		this.evaluator = evaluator;
	}
    
    public KeyframeSet copy() {
        ArrayList<Keyframe> _keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        Keyframe[] newKeyframes = new Keyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = _keyframes.get(i).copy();
        }
        // The copy holds fresh keyframe copies, and its evaluator starts unset.
        KeyframeSet keyframeSet = new KeyframeSet(newKeyframes);
        return keyframeSet;
    }
    
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	@Override
	public String toString() {
		// Lists each keyframe's value separated by two spaces, with a leading space, for
		// debugging.
		String returnVal = " ";
		for (int i = 0; i < keyframeCount; ++i) {
	        returnVal += keyframes.get(i).getValue() + "  ";
	    }
		return returnVal;
	}
}
