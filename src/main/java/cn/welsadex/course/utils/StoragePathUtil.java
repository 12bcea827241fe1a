/*
 * Builds the app's directory paths on external storage, most of them under one base of the form
 * <external storage>/<package path>/. The package path comes from SharedPreferences if
 * savePackageNamePath stored one, and otherwise is Android/data/<package name>. The base is cached
 * in a static field on first use, so savePackageNamePath only changes it if it runs before the
 * first getBasePath call in the process. Only getRealmCachePath creates directories and persists
 * its choice; the other getters just join strings, and each public getter that returns a path ends
 * it with a separator.
 */
package cn.welsadex.course.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.welsadex.course.R;
import cn.welsadex.course.control.publish.record.RecordHelper;

import java.io.File;

public class StoragePathUtil {

    /**
     * Set by the first getBasePath call and never reset, so later preference changes do not move
     * it.
     */
    private static String basePath;

    public static String getBasePath(Context context) {
        if (basePath == null) {
            basePath = StorageUtils.getExternalStoragePath() + File.separator + getPackagePath(context) + File.separator;//根目录地址
        }
        return basePath;
    }

    public static String getDraftPath(Context context, long draftId) {
        // The user segment is the fixed "0": for draft 42 the result is <base>draft/0/42/.
        // getNamedDraftPath puts the given userId in that position instead.
        String draftPath = getBasePath(context) + "draft" + File.separator + "0" + File.separator + String.valueOf(draftId) + File.separator;//草稿文件地址
        return draftPath;
    }
    public static String getNamedDraftPath(Context context, String userId, long draftId) {
        String draftPath = getBasePath(context) + "draft" + File.separator + userId + File.separator + String.valueOf(draftId) + File.separator;//草稿文件地址
        return draftPath;
    }

    public static String getDownloadPath(Context context, String userId, String draftId, String savePath) {
        String downloadPath = null;
        // Without a savePath the download tree sits under the cached base. With one, the package
        // path is re-read from preferences instead of the cache, giving <savePath>/<package
        // path>/download/<userId>/<draftId>/. In both cases userId goes through
        // FileNameUtils.toSafeFileName.
        if (TextUtils.isEmpty(savePath)) {
            downloadPath = getBasePath(context) + "download" + File.separator + FileNameUtils.toSafeFileName(userId) + File.separator + draftId + File.separator;
        } else {
            downloadPath=savePath+ File.separator+getPackagePath(context)+File.separator+ "download"+File.separator+FileNameUtils.toSafeFileName(userId)+File.separator+draftId+File.separator;

        }
        return downloadPath;
    }

    public static boolean isValidFile(String filePath){
        File file=new File(filePath);
        // A missing file counts as invalid without calling the validator; an existing file is
        // judged by RecordHelper.VideoProcessor.isValid.
        if (!file.exists()){
            return false;
        }else {
            return RecordHelper.VideoProcessor.isValid(filePath);
        }
    }

    public static String getAndroidDir(Context context){
        // Points at the Android directory on the external storage root, outside the base
        // directory.
        String androidDirName = StorageUtils.getExternalStoragePath() + File.separator + "Android" + File.separator ;
        return androidDirName;
    }

    public static String getCommentPath(Context context,String seriesId,long classId){
        String basePath=getBasePath(context);
        String commentPath=basePath+"comment"+File.separator+seriesId+File.separator+String.valueOf(classId)+File.separator;
        return commentPath;
    }

    /**
     * 保存当前程序的包名文件夹名到文件
     */
    public static void savePackageNamePath(Context context) {
        // Stores the bare package name rather than the Android/data/<package> default, so a base
        // built afterwards becomes <external storage>/<package name>/.
        String packageName = context.getPackageName();
        SharedPreferences srpf = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = srpf.edit();
        editor.putString("KEY_PACKAGE_NAME_PATH", packageName);
        editor.apply();
        Logger.info("StoragePathUtil", " set random package path ");
    }

    public static String getImageCachePath(Context context){
        String imageCachePath = getCacheDataPath(context) + "imageCache" + File.separator;
        return imageCachePath;
    }

    public static String getRealmCachePath(Context context){
        // A previously stored path is returned as is, without checking the directory.
        SharedPreferences srpf = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE);
        String realmCachePath = srpf.getString("KEY_REALM_CACHE_PATH", null);
        // Tries three locations in turn: CacheData/realmCache under the base, then realmCache
        // under the internal cache dir, then the internal cache dir itself, which is stored
        // without any creation check. Whichever location is chosen is persisted, so later calls
        // skip these steps.
        if (realmCachePath == null){
            realmCachePath = getCacheDataPath(context) + "realmCache" + File.separator;
            File realmCacheDir = new File(realmCachePath);
            // An existing directory, or one that mkdirs manages to create, is accepted; the code
            // falls back only when both fail.
            if (!realmCacheDir.exists() && !(realmCacheDir.mkdirs())){
                Logger.error("StoragePathUtil", " create realm cache dir failed ");
                realmCachePath = context.getCacheDir() + File.separator + "realmCache" + File.separator;
                realmCacheDir = new File(realmCachePath);
                if (!realmCacheDir.exists() && !(realmCacheDir.mkdirs())){
                    realmCachePath = context.getCacheDir() + File.separator;
                    SharedPreferences.Editor editor = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE).edit();
                    editor.putString("KEY_REALM_CACHE_PATH", realmCachePath).apply();
                } else {
                    SharedPreferences.Editor editor = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE).edit();
                    editor.putString("KEY_REALM_CACHE_PATH", realmCachePath).apply();
                }
            }else{
                SharedPreferences.Editor editor = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE).edit();
                editor.putString("KEY_REALM_CACHE_PATH", realmCachePath).apply();
            }
        }
        return realmCachePath;
    }

    public static String getAvatarCachePath(Context context){
        String avatarCachePath = getCacheDataPath(context) + "avatarCache" + File.separator;
        return avatarCachePath;
    }

    public static String getDimCachePath(Context context){
        String dimCachePath = getCacheDataPath(context) + "dim" + File.separator;
        return dimCachePath;
    }

    /**
     * The image, avatar, dim and first-choice realm caches all sit under this CacheData directory
     * of the base.
     */
    public static String getCacheDataPath(Context context){
        String cachePath = getBasePath(context) + "CacheData" + File.separator;
        return cachePath;
    }

    public static String getApksPath(Context context){
        String basePath = getBasePath(context);
        // Uses a literal slash rather than File.separator; on Android the two are the same.
        String apksPath = basePath + "apks/";
        return apksPath;
    }

    public static String getSplashPath(Context context){
        String basePath = getBasePath(context);
        String splachPath = basePath + "splash/";
        return splachPath;
    }

    public static String getWelsadexPath(Context context){
        // Like getAndroidDir and getAppNamePath, this path sits directly on the external storage
        // root, ignores the base directory and does not use the context.
        String welsadexPathName = StorageUtils.getExternalStoragePath() + File.separator + "welsadex" + File.separator;
        return welsadexPathName;
    }

    public static String getAppNamePath(Context context){
        // The folder name is the localized app_name string, so it can differ with the device
        // language.
        String appNamePath = StorageUtils.getExternalStoragePath() + File.separator + context.getString(R.string.app_name) + File.separator;
        return appNamePath;
    }

    private static String getPackageDataRelativePath(Context context){
        String relativePath = "Android" + File.separator + "data" +
                File.separator + context.getPackageName();
        return relativePath;
    }

    /**
     * Returns the value stored by savePackageNamePath when present; otherwise it returns
     * Android/data/<package name> with no separators around it, which callers add.
     */
    private static String getPackagePath(Context context){
        SharedPreferences srpf = context.getSharedPreferences("StoragePathUtil", Context.MODE_PRIVATE);
        String value = srpf.getString("KEY_PACKAGE_NAME_PATH", null);
        if (value == null){
            value = getPackageDataRelativePath(context);
        }
        return value;
    }
}
