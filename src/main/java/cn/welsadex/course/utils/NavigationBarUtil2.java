/*
 * Reports whether the device shows an on-screen navigation bar and how tall it is, reading
 * framework resources by name from the android package. Both methods first rule out devices with a
 * permanent menu key. The height lookup does not call hasNavigationBar, so it can return a nonzero
 * height even when hasNavigationBar returns false.
 */
package cn.welsadex.course.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public class NavigationBarUtil2 {
    /**
     * Returns 0 when the android package has no dimen of that name, because getIdentifier gives 0
     * for unknown names.
     */
    private static int getDimensionPixelSizeByName(Resources resources, String name) {
        int result = 0;
        int id = resources.getIdentifier(name, "dimen", "android");
        if (id > 0) {
            result = resources.getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * 是否有虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        boolean hasMenuKey = ViewConfiguration.get(context) .hasPermanentMenuKey();
        if (!hasMenuKey) {
            Resources resources = context.getResources();
            // The framework bool gives the default answer; if it is missing the result stays
            // false.
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                result = resources.getBoolean(id);
            }

            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                String key = "qemu.hw.mainkeys";
                Method get = systemPropertiesClass.getMethod("get", String.class);
                // The system property is read by reflection on android.os.SystemProperties. A
                // value of "0" forces true, any other value keeps the framework answer, and any
                // reflection failure is logged and ignored.
                String navBarOverride = (String) get.invoke(systemPropertiesClass, key);

                if ("0".equals(navBarOverride)) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取虚拟菜单的高度， 若无则返回0
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();

        // Before API 14, or on a device with a menu key, the height stays 0; otherwise the current
        // orientation picks the portrait or landscape dimen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            if (!hasMenuKey) {
                boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                String key = isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
                result = getDimensionPixelSizeByName(resources, key);
            }
        }
        return result;
    }
}
