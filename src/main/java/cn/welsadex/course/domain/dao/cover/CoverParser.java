package cn.welsadex.course.domain.dao.cover;

import cn.welsadex.course.domain.entity.cover.Cover;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverParser {
    /**
     * 转换单个Cover的信息
     */
    public static Cover parseCover(JSONObject object) throws JSONException {
        // cvType is required and getInt throws if it is missing or not numeric; every other field
        // falls back to an empty string.
        Cover cover = new Cover();
        cover.setType(object.getInt("cvType"));
        cover.setImgUrl(object.optString("imgUrl", ""));
        cover.setImgId(object.optString("imgId", ""));
        cover.setVideoId(object.optString("videoId", ""));
        cover.setVideoImgUrl(object.optString("videoImgUrl", ""));
        cover.setVideoImgId(object.optString("videoImgId", ""));
        return cover;
    }
}
