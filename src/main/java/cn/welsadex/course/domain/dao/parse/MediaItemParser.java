/*
 * Converts a course's content array into MediaItem objects, one per element and in order, choosing
 * text, image or video handling from each element's cType. Each branch creates the item through
 * MediaItem.createItem and fills the matching typed view returned by toTextItem, toImageItem or
 * toVideoItem. Image tags are delegated to TagParser.
 */
package cn.welsadex.course.domain.dao.parse;

import cn.welsadex.course.domain.dao.parse.tag.TagParser;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemParser {

    public static List<MediaItem> parseMediaItems (JSONArray jsonArray) throws JSONException {
        List<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // When cType is none of 0, 1 or 2, the item stays null and that null is still added,
            // so the list always has as many entries as the array.
            MediaItem item = null;
            JSONObject itemJSON = jsonArray.getJSONObject(i);
            int ctype = itemJSON.getInt("cType");
            //text type
            if (ctype == 0) {
                item = MediaItem.createItem(MediaItem.TYPE_TEXT);
                TextItem textItem = item.toTextItem();
                textItem.setText(itemJSON.getString("text"));
                // A missing textType gives 0.
                textItem.setTextType(itemJSON.optInt("textType"));
            }
            //image type
            else if (ctype == 1) {
                item = MediaItem.createItem(MediaItem.TYPE_IMAGE);
                ImageItem imageItem = item.toImageItem();
                JSONObject imgJSON = itemJSON.getJSONObject("img");
                // originUrl is optional and becomes the empty string, while url and _id are
                // required; both paths are marked as network paths.
                imageItem.setSrcPath(imgJSON.optString("originUrl"));
                imageItem.setIsSrcNet(true);
                imageItem.setUsedPath(imgJSON.getString("url"));
                imageItem.setIsUsedNet(true);
                imageItem.setUsedId(imgJSON.getString("_id"));
                // An absent width or height gives 0.
                imageItem.setUsedWidth(imgJSON.optInt("width", 0));
                imageItem.setUsedHeight(imgJSON.optInt("height", 0));
                if (imgJSON.has("tags")) {
                    imageItem.setTags(TagParser.parseTags(imgJSON.getJSONArray("tags")));
                }
            }
            //video type
            else if (ctype == 2) {
                item = MediaItem.createItem(MediaItem.TYPE_VIDEO);
                VideoItem videoItem = item.toVideoItem();
                JSONObject videoJSON = itemJSON.getJSONObject("video");
                videoItem.setIsUsedNet(true);
                videoItem.setUsedId(videoJSON.getString("_id"));
                JSONObject imgJSON = videoJSON.getJSONObject("img");
                videoItem.setCoverPath(imgJSON.getString("url"));
                videoItem.setIsCoverNet(true);
                videoItem.setCoverId(imgJSON.getString("_id"));
                videoItem.setCoverWidth(imgJSON.optInt("width", 0));
                videoItem.setCoverHeight(imgJSON.optInt("height", 0));
                // The preview flag is read from the content element, not from the nested video
                // object, and defaults to true.
                videoItem.setIsPreview(itemJSON.optBoolean("preview", true));
            }
            list.add(item);
        }
        return list;
    }
}
