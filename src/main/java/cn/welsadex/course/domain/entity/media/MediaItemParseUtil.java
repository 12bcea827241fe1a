package cn.welsadex.course.domain.entity.media;

import android.text.Html;
import android.text.TextUtils;

import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between course data, media lists and the JSON text stored in a draft. courseToDraft
 * turns a course into a Draft whose edit list is the cover item, then the digest as a text item,
 * then the course content, with text items' HTML reduced to plain text, and serializes that list
 * with mediaItemListToString. stringToMediaItemList reads the same JSON back, keyed by the
 * constants below, so the two methods must stay in step on key names and defaults. Fields not
 * named by a key, such as time, selection, import and GIF data, are lost in the round trip.
 */
public class MediaItemParseUtil {
    /** 类型 */
    private static final String KEY_TYPE = "type";
    /** 系统图片地址 */
    private static final String KEY_SRC_PATH = "systemPath";
    /** 系统图片是否是网络 */
    private static final String KEY_IS_SRC_NET = "isSrcNet";
    /** 使用图片地址 */
    private static final String KEY_USED_PATH = "srcPath";
    /** 使用图片是否是网络 */
    private static final String KEY_IS_USED_NET = "isUsedNet";
    /** 使用图片 id */
    private static final String KEY_USED_ID = "srcId";
    /** 使用图片 宽 */
    private static final String KEY_USED_WIDTH = "srcWidth";
    /** 使用图片 高 */
    private static final String KEY_USED_HEIGHT = "srcHeight";
    /** 使用图片  空间地址*/
    private static final String KEY_USED_HOST = "srcHost";
    /** 使用图片  bucketName */
    private static final String KEY_USED_BUCKET = "srcBucket";
    /** 使用图片  key */
    private static final String KEY_USED_KEY = "srcKey";
    /** 使用图片  size */
    private static final String KEY_USED_SIZE = "srcSize";
    /** 使用图片  result */
    private static final String KEY_USED_RESULT = "srcResult";
    /** 文本内容 */
    private static final String KEY_TEXT = "text";
    /** 文本类型 */
    private static final String KEY_TEXT_TYPE = "textType";
    /** 封面图片地址 */
    private static final String KEY_COVER_PATH = "coverPath";
    /** 封面是否是网络 */
    private static final String KEY_IS_COVER_NET = "isCoverNet";
    /** 封面 id */
    private static final String KEY_COVER_ID = "coverId";
    /** 封面 宽 */
    private static final String KEY_COVER_WIDTH = "coverWidth";
    /** 封面 高 */
    private static final String KEY_COVER_HEIGHT = "coverHeight";
    /** 封面 空间地址*/
    private static final String KEY_COVER_HOST = "coverHost";
    /** 封面 bucketName */
    private static final String KEY_COVER_BUCKET = "coverBucket";
    /** 封面 key */
    private static final String KEY_COVER_KEY = "coverKey";
    /** 封面 size */
    private static final String KEY_COVER_SIZE = "coverSize";
    /** 封面 result */
    private static final String KEY_COVER_RESULT = "coverResult";
    /** 视频时长 */
    private static final String KEY_SRC_DURATION = "srcDuration";

    /**
     * 转换为Draft
     */
    public static Draft courseToDraft(CourseDetail courseDetail, long localID) {
        // A null course gives a null draft.
        Draft draft = null;
        if (courseDetail == null) {
            return draft;
        }

        draft = new Draft();
        draft.setId(localID);
        // category
        if (courseDetail.getCategories() != null) {
            // Categories become a JSON array of titles, for example two categories titled A and B
            // give ["A","B"]; when the course has no category list the field is left unset.
            JSONArray categoryArray = new JSONArray();
            for (Category category : courseDetail.getCategories()) {
                categoryArray.put(category.getTitle());
            }
            draft.setCategorys(categoryArray.toString());
        }
        // topic
        if (courseDetail.getTopics() != null) {
            // Topics are stored the same way as categories.
            JSONArray topicArray = new JSONArray();
            for (Topic topic : courseDetail.getTopics()) {
                topicArray.put(topic.getTitle());
            }
            draft.setTopics(topicArray.toString());
        }
        // title
        draft.setTitle(courseDetail.getTitle());
        // The list order is positional: index 0 is the cover, index 1 is the digest, then the
        // content items in course order.
        ArrayList<MediaItem> mediaList = new ArrayList<>();
        // cover
        mediaList.add(coverToMultiMediaItem(courseDetail.getCover()));
        // digest
        TextItem digestItem = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
        // A null digest is stored as an empty text item, so the digest slot at index 1 always
        // exists.
        digestItem.setText(courseDetail.getDigest() == null ? "" : courseDetail.getDigest());
        mediaList.add(digestItem);
        // content
        if (courseDetail.getContent() != null) {
            // Content items are added by reference; the loop below replaces text items with clones
            // instead of changing them in place.
            mediaList.addAll(courseDetail.getContent());
        }
        for (int i = 0; i < mediaList.size(); i++) {
            MediaItem mediaItem = mediaList.get(i);
            // Text items, including the digest, are cloned and their HTML turned into plain text,
            // for example <b>Hi</b> becomes Hi; setting the clone into mediaList leaves the
            // course's content list unchanged.
            if (mediaItem.isText()) {
                try {
                    MediaItem copyItem = (MediaItem) mediaItem.clone();
                    copyItem.toTextItem().setText(
                            Html.fromHtml(copyItem.toTextItem().getText()).toString());
                    mediaList.set(i, copyItem);
                } catch (Exception e) {
                    // If cloning or conversion fails, the original item stays in its slot with its
                    // HTML text.
                    e.printStackTrace();
                }
            }
        }
        draft.setEditList(mediaItemListToString(mediaList));
        // Progress, priority flag and state start at 0, and time is the current wall-clock time in
        // milliseconds.
        draft.setProgress(0);
        draft.setTime(System.currentTimeMillis());
        draft.setIsPrior(0);
        draft.setState(0);
        // courseId
        draft.setCourseId(courseDetail.getId());

        return draft;
    }


    /**
     * Cover转换为MultiMediaItem
     */
    private static MultiMediaItem coverToMultiMediaItem(Cover cover) {
        MultiMediaItem item = null;
        // Precondition: cover must be non-null, since its type is read first. Type 0 builds an
        // image item; every other value builds a video item.
        if (cover.getType() == 0) {
            // 图片
            item = (MultiMediaItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
            ImageItem imageItem = (ImageItem) item;
            // The image URL serves as both source and used path, both marked as network paths, and
            // usedResult is set true; host, bucket, key and size stay unset.
            imageItem.setSrcPath(cover.getImgUrl());
            imageItem.setIsSrcNet(true);
            imageItem.setUsedPath(cover.getImgUrl());
            imageItem.setIsUsedNet(true);
            imageItem.setUsedId(cover.getImgId());
            imageItem.setUsedWidth(cover.getWidth());
            imageItem.setUsedHeight(cover.getHeight());
            imageItem.setUsedResult(true);
        } else {
            // 视频
            item = (MultiMediaItem) MediaItem.createItem(MediaItem.TYPE_VIDEO);
            VideoItem videoItem = (VideoItem) item;
            // A video gets no source or used path, only the video id; its cover image data goes
            // into the cover fields, and the cover's width and height are used for both the video
            // and its cover image.
            videoItem.setIsUsedNet(true);
            videoItem.setUsedId(cover.getVideoId());
            videoItem.setUsedWidth(cover.getWidth());
            videoItem.setUsedHeight(cover.getHeight());
            videoItem.setUsedResult(true);

            videoItem.setCoverPath(cover.getVideoImgUrl());
            videoItem.setIsCoverNet(true);
            videoItem.setCoverId(cover.getVideoImgId());
            videoItem.setCoverWidth(cover.getWidth());
            videoItem.setCoverHeight(cover.getHeight());
            videoItem.setCoverResult(true);
        }

        return item;
    }


    /**
     * 将非空文本添加到JSONObject中
     */
    private static void jsonPutString(JSONObject object, String key, String value)
            throws JSONException {
        // Null values are skipped, so the key is absent from the JSON and stringToMediaItemList
        // reads it back as null through optString(key, null).
        if (value != null) {
            object.put(key, value);
        }
    }


    /**
     * convert mediaList to string
     */
    public static String mediaItemListToString(ArrayList<MediaItem> mediaItemArrayList) {
        String editString = null;

        // A null list gives null, while an empty list gives [].
        if (mediaItemArrayList == null) {
            return editString;
        }

        JSONArray array = new JSONArray();
        try {
            for (MediaItem item : mediaItemArrayList) {
                JSONObject object = new JSONObject();
                // Every object carries type, which the reader uses to choose the subclass; an
                // unknown code writes only type.
                object.put(KEY_TYPE, item.getType());

                // Items are cast by their type code, not by class checks, so each item's type must
                // match its runtime class.
                switch (item.getType()) {
                    case MediaItem.TYPE_TEXT:
                        TextItem textItem = (TextItem) item;
                        // A text item with text Hi and textType 0 becomes
                        // {"type":0,"text":"Hi","textType":0}.
                        jsonPutString(object, KEY_TEXT, textItem.getText());
                        object.put(KEY_TEXT_TYPE, textItem.getTextType());
                        break;
                    case MediaItem.TYPE_IMAGE:
                    case MediaItem.TYPE_VIDEO:
                        MultiMediaItem multiMediaItem = (MultiMediaItem) item;
                        jsonPutString(object, KEY_SRC_PATH, multiMediaItem.getSrcPath());
                        object.put(KEY_IS_SRC_NET, multiMediaItem.isSrcNet());
                        jsonPutString(object, KEY_USED_PATH, multiMediaItem.getUsedPath());
                        object.put(KEY_IS_USED_NET, multiMediaItem.isUsedNet());
                        jsonPutString(object, KEY_USED_ID, multiMediaItem.getUsedId());
                        object.put(KEY_USED_WIDTH, multiMediaItem.getUsedWidth());
                        object.put(KEY_USED_HEIGHT, multiMediaItem.getUsedHeight());
                        jsonPutString(object, KEY_USED_HOST, multiMediaItem.getUsedHost());
                        jsonPutString(object, KEY_USED_BUCKET, multiMediaItem.getUsedBucket());
                        jsonPutString(object, KEY_USED_KEY, multiMediaItem.getUsedKey());
                        object.put(KEY_USED_SIZE, multiMediaItem.getUsedSize());
                        object.put(KEY_USED_RESULT, multiMediaItem.isUsedResult());
                        break;
                }

                // Video items get the shared fields from the switch above plus their cover fields
                // and duration.
                if (item.getType() == MediaItem.TYPE_VIDEO) {
                    // 视频
                    VideoItem videoItem = (VideoItem) item;
                    jsonPutString(object, KEY_COVER_PATH, videoItem.getCoverPath());
                    object.put(KEY_IS_COVER_NET, videoItem.isCoverNet());
                    jsonPutString(object, KEY_COVER_ID, videoItem.getCoverId());
                    object.put(KEY_COVER_WIDTH, videoItem.getCoverWidth());
                    object.put(KEY_COVER_HEIGHT, videoItem.getCoverHeight());
                    jsonPutString(object, KEY_COVER_HOST, videoItem.getCoverHost());
                    jsonPutString(object, KEY_COVER_BUCKET, videoItem.getCoverBucket());
                    jsonPutString(object, KEY_COVER_KEY, videoItem.getCoverKey());
                    object.put(KEY_COVER_SIZE, videoItem.getCoverSize());
                    object.put(KEY_COVER_RESULT, videoItem.isCoverResult());
                    object.put(KEY_SRC_DURATION, videoItem.getSrcDuration());
                }
                array.put(object);
            }

        } catch (Exception e) {
            // Any failure, such as a null item or a type that does not match its class, ends the
            // loop; the objects already added are still returned.
            e.printStackTrace();
        }

        editString = array.toString();

        return editString;
    }


    /**
     * convert String to MediaItemList
     */
    public static ArrayList<MediaItem> stringToMediaItemList(String mediaItemString) {
        // Never returns null: a null or empty string, or a failure, yields the list built so far,
        // which may be empty.
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<MediaItem>();
        try {
            if (!TextUtils.isEmpty(mediaItemString)) {
                try {
                    JSONArray array = new JSONArray(mediaItemString);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // An unknown type makes createItem return null, and the following getType
                        // call throws, which ends parsing at that entry.
                        MediaItem item = MediaItem.createItem(object.getInt(KEY_TYPE));
                        switch (item.getType()) {
                            case MediaItem.TYPE_TEXT:
                                TextItem textItem = (TextItem) item;
                                // Missing keys fall back to defaults: text to an empty string,
                                // numbers to 0, flags to false and other strings to null.
                                textItem.setText(object.optString(KEY_TEXT, ""));
                                textItem.setTextType(object.optInt(KEY_TEXT_TYPE));
                                break;
                            case MediaItem.TYPE_IMAGE:
                            case MediaItem.TYPE_VIDEO:
                                MultiMediaItem multiMediaItem = (MultiMediaItem) item;
                                multiMediaItem.setSrcPath(object.optString(KEY_SRC_PATH, null));
                                multiMediaItem.setIsSrcNet(object.optBoolean(KEY_IS_SRC_NET, false));
                                multiMediaItem.setUsedPath(object.optString(KEY_USED_PATH, null));
                                multiMediaItem.setIsUsedNet(object.optBoolean(KEY_IS_USED_NET, false));
                                multiMediaItem.setUsedId(object.optString(KEY_USED_ID, null));
                                multiMediaItem.setUsedWidth(object.optInt(KEY_USED_WIDTH, 0));
                                multiMediaItem.setUsedHeight(object.optInt(KEY_USED_HEIGHT, 0));
                                multiMediaItem.setUsedHost(object.optString(KEY_USED_HOST, null));
                                multiMediaItem.setUsedBucket(object.optString(KEY_USED_BUCKET, null));
                                multiMediaItem.setUsedKey(object.optString(KEY_USED_KEY, null));
                                multiMediaItem.setUsedSize(object.optInt(KEY_USED_SIZE, 0));
                                multiMediaItem
                                        .setUsedResult(object.optBoolean(KEY_USED_RESULT, false));
                                break;
                        }

                        if (item.getType() == MediaItem.TYPE_VIDEO) {
                            // 视频
                            VideoItem videoItem = (VideoItem) item;
                            videoItem.setCoverPath(object.optString(KEY_COVER_PATH, null));
                            videoItem.setIsCoverNet(object.optBoolean(KEY_IS_COVER_NET, false));
                            videoItem.setCoverId(object.optString(KEY_COVER_ID, null));
                            videoItem.setCoverWidth(object.optInt(KEY_COVER_WIDTH, 0));
                            videoItem.setCoverHeight(object.optInt(KEY_COVER_HEIGHT, 0));
                            videoItem.setCoverHost(object.optString(KEY_COVER_HOST, null));
                            videoItem.setCoverBucket(object.optString(KEY_COVER_BUCKET, null));
                            videoItem.setCoverKey(object.optString(KEY_COVER_KEY, null));
                            videoItem.setCoverSize(object.optInt(KEY_COVER_SIZE, 0));
                            videoItem.setCoverResult(object.optBoolean(KEY_COVER_RESULT, false));
                            videoItem.setSrcDuration(object.optLong(KEY_SRC_DURATION, 0));
                        }

                        mediaItemArrayList.add(item);
                    }
                } catch (Exception e) {
                    // Items parsed before a malformed entry are kept; the rest are dropped.
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
        }
        // The outer catch swallows any Throwable silently, so even Errors during parsing end with
        // the partial list being returned.
        return mediaItemArrayList;
    }
}
