package cn.welsadex.course.common.animation;

import android.view.animation.Interpolator;

/**
 * One point of an animation: a fraction, a value, and an optional interpolator. The keyframe sets
 * apply that interpolator to the segment that ends at this keyframe.
 */
public abstract class Keyframe implements Cloneable {
    /**
     * 表示在一个实特定的范围是[0..1]
     */
	float fraction;
	/**
	 * 这个keyFrame值的类型。
	 */
	Class valueType;
	/**
	 * 表示这个keyframe对应的坐标是否已经被设定。
	 */
    boolean hasValue;
    
    /**
     * 这个keyframe的转化器。
     */
    private Interpolator interpolator = null;
    
    /**
     * 设置转化器
     * @param interpolator 转化器
     */
    public void setInterpolator(Interpolator interpolator) {
    	// The keyframe sets read this from the end keyframe of each segment. KeyframeSet also
    	// takes its overall interpolator from the last keyframe, once, at construction.
    	this.interpolator = interpolator;
    }

	/**
	 * 获取当前keyframe的Fraction
	 * 
	 * @return
	 */
	public float getFraction() {
		return fraction;
	}
	
	/**
	 * 获取当前keyframe对应的转化器
	 * 
	 * @return
	 */
	public Interpolator getInterpolator() {
		return interpolator;
	}
    
    public abstract Object getValue();
    
    /**
     * hasValue stays false and value stays 0.
     */
    public static Keyframe ofFloat(float fraction) {
        return new FloatKeyframe(fraction);
    }
    
    public static Keyframe ofFloat(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
    
    public abstract Keyframe copy();
    
    static class FloatKeyframe extends Keyframe {
    	/**
         * The value of the animation at the time fraction.
         */
        float value;
        
        /**
         * Constructs a Keyframe object with the given time and no value.
         *
         * @param fraction The time, expressed as a value between 0 and 1, representing the fraction
         * of time elapsed of the overall animation duration.
         */
        FloatKeyframe(float fraction) {
            this.fraction = fraction;
            this.valueType = float.class;
        }
        
        FloatKeyframe(float fraction, float value) {
            this.fraction = fraction;
            this.value = value;
            this.valueType = float.class;
            this.hasValue = true;
        }
        
    	/**
         * Gets the value for this Keyframe.
         *
         * @return The value for this Keyframe.
         */
        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return duplicate();
        }

        @Override
        public Keyframe copy() {
            return duplicate();
        }
        
        public float getFloatValue() {
            return value;
        }

		/**
		 * Copies fraction, value and interpolator. The copy always has hasValue true, even if the
		 * original had none.
		 */
		public FloatKeyframe duplicate() {
		    FloatKeyframe duplicate = new FloatKeyframe(getFraction(), value);
		    duplicate.setInterpolator(getInterpolator());
		    return duplicate;
		}
    }
	
}
