/*
 * Pairs a property name with a keyframe set and computes the animated value for a given fraction.
 * ofFloat creates the float subclass, which evaluates through a FloatKeyframeSet without boxing.
 * copy clones the holder and copies its keyframes, and the float subclass then points its typed
 * field at the copied set.
 */
package cn.welsadex.course.common.animation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PropertyValuesHolder implements Cloneable {
    private static final TypeEvaluator intEvaluator = new IntEvaluator();
    private static final TypeEvaluator floatEvaluator = new FloatEvaluator();
    private static Class[] floatTypes = new Class[]{
            float.class, Float.class, double.class, int.class, Double.class, Integer.class
    };
    private static Class[] intTypes = new Class[]{
    	int.class, Integer.class, float.class, double.class, Float.class, Double.class
    };
    private static Class[] doubleTypes = new Class[]{
            double.class, Double.class, float.class, int.class, Float.class, Integer.class
    };
    private static final HashMap<Class, HashMap<String, Method>> getterCache =
            new HashMap<Class, HashMap<String, Method>>();
    private static final HashMap<Class, HashMap<String, Method>> setterCache =
            new HashMap<Class, HashMap<String, Method>>();
    
    /**
     * The property being animated.
     */
    protected cn.welsadex.course.common.compat.property.Property property;
    /**
     * 动画当前属性的名字。
     */
    String propertyName;
    /**
     * 反射得到的set方法。
     */
    Method setter = null;
    /**
     * 反射得到的get方法。
     */
    private Method getter = null;
    /**
     * 动画值的类型。
     */
    Class valueType;
    /**
     * fraction范围内所有的填充的Keyframes值。从[0...1]范围内。
     */
    KeyframeSet keyframes = null;
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    final Object[] invokeArgs = new Object[1];
    
    private TypeEvaluator evaluator;
    /**
     * 当前计算出的动画值。
     */
    private Object animatedValue;
    
    /**
     * Private, so instances come only from ofFloat or from the nested subclass.
     */
    private PropertyValuesHolder(String propertyName) {
    	this.propertyName = propertyName;
	}
    
    public static PropertyValuesHolder ofFloat(String propertyName, float... values) {
        return new FloatPropertyValuesHolder(propertyName, values);
    }
    
    /**
     * super.clone copies every field shallowly, and the keyframes are then replaced by a copy, so
     * the two holders never share keyframe objects. Returns null only if cloning is unsupported,
     * which Cloneable rules out here.
     */
    public PropertyValuesHolder copy() {
        try {
        	PropertyValuesHolder newPVH = (PropertyValuesHolder) super.clone();
            newPVH.propertyName = propertyName;
            newPVH.property = property;
            newPVH.keyframes = keyframes.copy();
            newPVH.evaluator = evaluator;
            return newPVH;
        } catch (CloneNotSupportedException e) {}
        return null;
    }
    
    void setAnimatedValue(float fraction) {
        // Stores a boxed value. The float subclass overrides this to store a primitive instead.
        animatedValue = keyframes.getValue(fraction);
    }
    
    public void setFloatValues(float... values) {
        // valueType is set to the primitive float.class.
        valueType = float.class;
        keyframes = KeyframeSet.ofFloat(values);
    }
    
    void setupEvaluator() {
    	if (evaluator == null) {
            // Only the boxed Integer and Float classes select a default evaluator. Because
            // setFloatValues stores float.class, holders built by ofFloat leave evaluator null
            // here, and the keyframes keep their current evaluator.
            evaluator = (valueType == Integer.class) ? intEvaluator :
                    (valueType == Float.class) ? floatEvaluator :
                    null;
        }
        if (evaluator != null) {
            keyframes.setEvaluator(evaluator);
        }
    }
    
    /**
     * 根据Floats值，创建一个动画属性，
     * 这个动画属性应用在float范围是[0..1]的动画上面。
     * floats指定keyframes的第一个keyframe的值。以及任何keyframes新增加的值之间的间隔。
     */
    static class FloatPropertyValuesHolder extends PropertyValuesHolder {

        /**
         * Points to the same object as keyframes, cast to its float type so getFloatValue can be
         * called directly.
         */
        FloatKeyframeSet floatKeyframes;
        float animatedFloat;
        
        public FloatPropertyValuesHolder(String propertyName, float... values) {
            super(propertyName);
            setFloatValues(values);
        }
        
        @Override
        public PropertyValuesHolder copy() {
        	return copyFloatHolder();
        }

        @Override
        void setAnimatedValue(float fraction) {
            animatedFloat = floatKeyframes.getFloatValue(fraction);
        }
        
        @Override
        public void setFloatValues(float... values) {
        	super.setFloatValues(values);
        	// The cast holds because KeyframeSet.ofFloat always returns a FloatKeyframeSet.
        	floatKeyframes = (FloatKeyframeSet) keyframes;
        }
        
        @Override
		public Object clone() throws CloneNotSupportedException {
			return copyFloatHolder();
		}

        public FloatPropertyValuesHolder copyFloatHolder() {
        	// Object.clone keeps the runtime class, so the cast succeeds. The shallow clone's
        	// floatKeyframes still points at the original's set, so it is repointed at the copied
        	// keyframes.
        	FloatPropertyValuesHolder copy = (FloatPropertyValuesHolder) super.copy();
        	copy.floatKeyframes = (FloatKeyframeSet) copy.keyframes;
			return copy;
		}
    }
    
    public String getPropertyName() {
		return propertyName;
	}
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return copy();
    }
    
    @Override
	public String toString() {
		return propertyName + ": " + keyframes.toString();
	}
}
