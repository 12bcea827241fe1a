package cn.welsadex.course.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

/**
 * App and device information: version, market channel, manifest meta-data, the install id sent
 * to the server as "uuid", and package checks.
 */
public class AppUtils {

    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    private static final String PREFS_NAME = "AppUtils";
    private static final String KEY_UUID = "uuid";

    private static String uuid;

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The market channel from the manifest meta-data; an empty string when the manifest has none.
     */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, CHANNEL_META_KEY);
        return channel == null ? "" : channel;
    }

    /**
     * A meta-data value of the application element, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for
     * this installation.
     */
    public static synchronized String getUuid(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            uuid = prefs.getString(KEY_UUID, null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }

    /**
     * The subscriber id of the SIM, or an empty string when it can't be read.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static boolean hasFlashFeature(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Where the avatar picked during sign-up is written before upload.
     */
    public static String getTargetAvatarPath(Activity activity) {
        return new File(activity.getCacheDir(), "avatar.jpg").getPath();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package name inside an apk file, or null when the file is not a readable apk.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * Opens the system installer for the apk. False when the file is missing or no installer
     * can be started.
     */
    public static boolean installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
