package cn.welsadex.course.common.widget.swipeback;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Makes an opaque activity translucent, so the activity below shows while this one is swiped
 * away. Activity.convertToTranslucent is hidden API, reached by reflection; where it is missing
 * nothing changes.
 */
public class SwipeBackUtils {

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = clazz;
                }
            }
            if (listenerClass == null) {
                return;
            }
            Method method;
            try {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                        android.app.ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, null, null);
            } catch (NoSuchMethodException e) {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                method.setAccessible(true);
                method.invoke(activity, new Object[] { null });
            }
        } catch (Throwable t) {
            // the window stays opaque
        }
    }
}
