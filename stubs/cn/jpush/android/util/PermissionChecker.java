// Stand-in for the JPush SDK's PermissionChecker: asks the context whether a permission is granted.
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null || permission.length() == 0) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
