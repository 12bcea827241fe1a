/*
 * Keeps the splash ad on local storage. fetchOpenPage asks the image service for an image sized to
 * the screen, and handleSplashData compares the reply with what is stored in a private
 * SharedPreferences file. It starts SplashDownloader when the data changed or was never
 * downloaded. The adv and image JSON are stored Base64-encoded with start and end times, and the
 * has_cache flag records whether the file at getSplashFilePath finished downloading. isCacheValid
 * checks the time window and the flag, loadCachedEntity rebuilds an OpenPageEntity for the splash
 * screen, and clearCache drops the file and every stored key.
 */
package cn.welsadex.course.control.openpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.ImageApi;
import cn.welsadex.course.domain.dao.ImageParser;
import cn.welsadex.course.domain.dao.banner.BannerJsonParser;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.adv.OpenPageEntity;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;

import org.json.JSONObject;

public class OpenPageCacheManager {

    private static final String OPEN_PAGE_PREF = "splash_adv_preference";
    private static final String OPEN_PAGE_ADV_KEY = "adv_data";
    private static final String OPEN_PAGE_IMAGE_KEY = "image_data";
    private static final String OPEN_PAGE_END_TIME_KEY = "endTime";
    private static final String OPEN_PAGE_START_TIME_KEY = "startTime";
    private static final String OPEN_HAS_CACHE_KEY = "has_cache";

    /**
     * This one callback is shared by all requests: replies go to handleSplashData, while errors
     * are only printed and leave the cache as it was.
     */
    private static BaseApi.ApiCallback<JSONObject> apiCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject value, Object tag) {
            handleSplashData(value, tag);
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
        }
    };

    public static void fetchOpenPage(Context context) {
        if (context == null) {
            return;
        }

        // The screen size is passed so the image fits this device; the tag string comes back in
        // the callback.
        int width = ScreenUtils2.getScreenWidth(context);
        int height = ScreenUtils2.getScreenHeight(context);
        ImageApi.getInstance().fetchImage(width, height, apiCallback, "OpenPageManager");
    }

    public static void setHasCache(Context context, boolean hasCache) {
        // 设置 splash 是否已下载
        if (context == null) {
            // SplashDownloader passes null, so the application context is used instead.
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE)
                    .edit().putBoolean(OPEN_HAS_CACHE_KEY, hasCache).apply();
        }
    }

    /**
     * A null response changes nothing. A response without a "data" object clears both the file and the
     * preferences.
     */
    private static void handleSplashData(JSONObject data, Object tag) {
        Context context = MainApplication.getAppContext();
        if (context == null) {
            return;
        }

        // adv, image, startTime, endTime
        if (data != null) {
            if (data.optJSONObject("data") != null) {
                JSONObject dataObject = data.optJSONObject("data");
                SharedPreferences.Editor editor = context
                        .getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE).edit();

                SharedPreferences sharedPreferencesPush = context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE);
                String advJson = sharedPreferencesPush.getString(OPEN_PAGE_ADV_KEY, null);
                String imageJson = sharedPreferencesPush.getString(OPEN_PAGE_IMAGE_KEY, null);

                // Server values are encoded the same way as stored ones so the checks below
                // compare like with like; a missing or empty value becomes null.
                String advJsonServer = dataObject.optString("adv", null);
                advJsonServer = encodeBase64(advJsonServer);

                String imageJsonServer = dataObject.optString("image", null);
                imageJsonServer = encodeBase64(imageJsonServer);

                long endTime = sharedPreferencesPush.getLong(OPEN_PAGE_END_TIME_KEY, 0);
                long endTimeServer = dataObject.optLong(OPEN_PAGE_END_TIME_KEY, 0);
                long startTime = sharedPreferencesPush.getLong(OPEN_PAGE_START_TIME_KEY, 0);
                long startTimeServer = dataObject.optLong(OPEN_PAGE_START_TIME_KEY, 0);

                // The data counts as unchanged only when both times match and both encoded strings
                // are non-empty and equal. For example, stored start 1000 and end 5000 with the
                // same adv and image text as the reply.
                if ((endTime == endTimeServer
                        && startTime == startTimeServer
                        && !TextUtils.isEmpty(advJson)
                        && advJson.equals(advJsonServer)
                        && !TextUtils.isEmpty(imageJson)
                        && imageJson.equals(imageJsonServer))) {

                    // 数据未变化, 仅在未缓存时下载
                    if (!hasCache(context)) {
                        // Here the stored copy equals the server copy, so passing either gives the
                        // same download.
                        preloadImage(imageJson);
                    }
                } else {
                    // 数据有变化, 重新下载
                    editor.putBoolean(OPEN_HAS_CACHE_KEY, false);
                    // putString with null removes the key, so a reply without "adv" leaves no adv
                    // key, and isCacheValid then returns false.
                    editor.putString(OPEN_PAGE_ADV_KEY, advJsonServer);
                    editor.putString(OPEN_PAGE_IMAGE_KEY, imageJsonServer);
                    editor.putLong(OPEN_PAGE_END_TIME_KEY, dataObject.optLong(OPEN_PAGE_END_TIME_KEY));
                    editor.putLong(OPEN_PAGE_START_TIME_KEY, dataObject.optLong(OPEN_PAGE_START_TIME_KEY));
                    editor.apply();

                    preloadImage(imageJsonServer);
                }
            } else {
                // A reply without a data object drops both the file and all preferences.
                clearCache(context);
            }
        }
    }

    public static boolean isCacheValid(Context context) {
        boolean valid = false;

        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE);
            // Without a stored adv this returns false and, unlike an expired window, leaves the
            // preferences untouched.
            if (sharedPreferences.contains(OPEN_PAGE_ADV_KEY)) {
                long startTime = sharedPreferences.getLong(OPEN_PAGE_START_TIME_KEY, 0);
                long endTime = sharedPreferences.getLong(OPEN_PAGE_END_TIME_KEY, 0);
                long time = System.currentTimeMillis();
                // Both ends are inclusive: with start 1000 and end 5000, time 5000 is valid and
                // 5001 is not. Missing times default to 0, so the window has already ended and the
                // cache is cleared.
                boolean validTime = (time >= startTime && endTime >= time);
                if (validTime) {
                    valid = hasCache(context);
                } else {
                    // 不在有效期内, 清除缓存
                    clearCache(context);
                }
            }
        }

        return valid;
    }

    public static String getSplashFilePath(Context context) {
        // There is one fixed path, so each new download replaces the previous splash file.
        return StoragePathUtil.getSplashPath(context) + ".splash";
    }

    public static OpenPageEntity loadCachedEntity(Context context) {
        OpenPageEntity openPageEntity = null;
        // Only the download flag is checked; callers that care about the time window call
        // isCacheValid first.
        if (context != null && hasCache(context)) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE);
            openPageEntity = new OpenPageEntity();
            openPageEntity.setEndTime(sharedPreferences.getLong(OPEN_PAGE_END_TIME_KEY, 0));
            openPageEntity.setStartTime(sharedPreferences.getLong(OPEN_PAGE_START_TIME_KEY, 0));

            String advJson = sharedPreferences.getString(OPEN_PAGE_ADV_KEY, null);
            advJson = decodeBase64(advJson);

            String imageJson = sharedPreferences.getString(OPEN_PAGE_IMAGE_KEY, null);
            imageJson = decodeBase64(imageJson);

            // A parse failure is printed and leaves the banner or image null instead of failing
            // the whole load.
            if (advJson != null) {
                try {
                    openPageEntity.setBanner(
                            BannerJsonParser.parseBanner(new JSONObject(advJson)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (imageJson != null) {
                try {
                    openPageEntity.setImage(
                            ImageParser.parse(new JSONObject(imageJson)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return openPageEntity;
    }

    private static String encodeBase64(String string) {
        // This uses the default charset and Base64.DEFAULT. Stored and server values are compared
        // only in this encoded form, so both must pass through this method.
        return TextUtils.isEmpty(string) ? null
                : Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    private static String decodeBase64(String string) {
        // Reverses encodeBase64; null or empty input gives null.
        return TextUtils.isEmpty(string) ? null
                : new String(Base64.decode(string, Base64.DEFAULT));
    }

    /**
     * Takes the stored, encoded form. Any decode or parse error is printed and no download starts,
     * and an image without a URL is skipped too.
     */
    private static void preloadImage(String imageJson) {
        try {
            Image image = ImageParser.parse(new JSONObject(decodeBase64(imageJson)));
            if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                String url = ImageUrls.resizeUrlSize(
                        image.getUrl(), image.getWidth(), image.getHeight());
                SplashDownloader.getInstance().download(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasCache(Context context) {
        // 检查 splash 已下载
        if (context != null) {
            // This is true only after SplashDownloader's success callback has run since the last
            // reset or clear.
            return context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE)
                    .getBoolean(OPEN_HAS_CACHE_KEY, false);
        }

        return false;
    }

    private static void clearCache(Context context) {
        // 清除缓存
        if (context != null) {
             FileUtils.deleteFile(getSplashFilePath(context));
             // clear() also removes has_cache, so hasCache returns false afterwards.
             context.getSharedPreferences(OPEN_PAGE_PREF, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
