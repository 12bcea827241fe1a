/*
 * Converts comment data to and from strings. A whole DBCommentCourse goes through Gson, while an
 * image list is built by hand as a JSON array of objects keyed by the constants below.
 * listToString and stringToList form a matched pair. Only srcPath, uploadPath, width, height, the
 * three storage fields and isSuccess survive the round trip. Selection, time and the gif flag come
 * back as false or 0. dbCommentImageToPublishItem maps a single stored image onto an image
 * MediaItem.
 */
package cn.welsadex.course.domain.entity.comment;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBCommentParse {

    private static final String KEY_BUCKET = "ossBucket";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_HOST = "ossHost";
    private static final String KEY_IS_SUCCESS = "isSuccess";
    public static final String KEY_IS_VOTE = "isVote";
    private static final String KEY_OSSKEY = "ossKey";
    private static final String KEY_SRC_PATH = "srcPath";
    private static final String KEY_UPLOAD_PATH = "uploadPath";
    private static final String KEY_WIDTH = "width";

    /**
     * A null comment gives null. Otherwise the result is Gson's JSON text for the whole object
     * graph.
     */
    public static String dbCommentCourseToString(DBCommentCourse comment) {
        String result = null;
        if (comment != null) {
            Gson gson = new Gson();
            String json = gson.toJson(comment);
            result = json.toString();
        }
        return result;
    }

    /**
     * A null image returns null. Both the source path and the used path are set to the image's
     * srcPath and marked as not network paths. The uploadPath and storage fields are not carried
     * over.
     */
    public static MediaItem dbCommentImageToPublishItem(DBCommentImage image) {
        if (null == image) {
            return null;
        }
        // 1 creates an image item
        ImageItem publishItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();

        publishItem.setSrcPath(image.getSrcPath());
        publishItem.setIsSrcNet(false);

        publishItem.setUsedPath(image.getSrcPath());
        publishItem.setIsUsedNet(false);
        publishItem.setUsedWidth(image.getWidth());
        publishItem.setUsedHeight(image.getHeight());
        publishItem.setTime(image.getTime());
        publishItem.setIsSelected(image.isSelected());

        return publishItem;
    }

    /**
     * Leaves the key out when the value is null. stringToList reads a missing key back as null
     * through its null fallback.
     */
    private static void jsonPutString(JSONObject json, String key,
                                      String value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    /**
     * A null list gives null, and an empty list gives "[]". Size and the success flag are always
     * written, while strings are written only when they are non-null. If any element throws, for
     * example a null entry, the loop stops. The array still holds the images added before that
     * element, so the string can have fewer entries than the list.
     */
    public static String listToString(List<DBCommentImage> list) {
        String result = null;

        if (list != null) {
            JSONArray array = new JSONArray();

            try {
                for (DBCommentImage image : list) {
                    JSONObject json = new JSONObject();
                    jsonPutString(json, KEY_SRC_PATH, image.getSrcPath());
                    jsonPutString(json, KEY_UPLOAD_PATH, image.getUploadPath());
                    json.put(KEY_WIDTH, image.getWidth());
                    json.put(KEY_HEIGHT, image.getHeight());
                    jsonPutString(json, KEY_HOST, image.getOssHost());
                    jsonPutString(json, KEY_BUCKET, image.getOssBucket());
                    jsonPutString(json, KEY_OSSKEY, image.getOssKey());
                    json.put(KEY_IS_SUCCESS, image.isSuccess());
                    array.put(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = array.toString();
        }
        return result;
    }

    /**
     * Null or empty input returns null before Gson is called. Malformed JSON is not caught here,
     * so Gson's parse exception reaches the caller.
     */
    public static DBCommentCourse stringToDbCommentCourse(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        Gson gson = new Gson();
        DBCommentCourse dbCommentCourse = gson.fromJson(str, DBCommentCourse.class);
        return dbCommentCourse;
    }

    /**
     * Never returns null: null, empty or unparsable input gives an empty list. Missing keys fall
     * back to null strings, zero width and height, and false. If an element is not an object,
     * parsing stops there and keeps the images read before it.
     */
    public static ArrayList<DBCommentImage> stringToList(String str) {
        ArrayList<DBCommentImage> result = new ArrayList<DBCommentImage>();

        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    DBCommentImage image = new DBCommentImage();
                    image.setSrcPath(json.optString(KEY_SRC_PATH, null));
                    image.setUploadPath(json.optString(KEY_UPLOAD_PATH, null));
                    image.setWidth(json.optInt(KEY_WIDTH, 0));
                    image.setHeight(json.optInt(KEY_HEIGHT, 0));
                    image.setOssHost(json.optString(KEY_HOST, null));
                    image.setOssBucket(json.optString(KEY_BUCKET, null));
                    image.setOssKey(json.optString(KEY_OSSKEY, null));
                    image.setSuccess(json.optBoolean(KEY_IS_SUCCESS, false));
                    result.add(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
