/*
 * Turns server JSON into BannerEntity objects. parseBanners takes the "banners" array from a
 * wrapper object, parseBannerList walks it in order, and parseBanner fills one entity per element.
 */
package cn.welsadex.course.domain.dao.banner;

import cn.welsadex.course.domain.entity.adv.BannerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerJsonParser {

    public static List<BannerEntity> parseBannerList(JSONArray array) throws JSONException {
        List<BannerEntity> banners = new ArrayList<>();
        for (int i=0; i<array.length(); i++) {
            banners.add(parseBanner(array.getJSONObject(i)));
        }
        return banners;
    }

    public static List<BannerEntity> parseBanners(JSONObject object) throws JSONException {
        return parseBannerList(object.getJSONArray("banners"));
    }

    public static BannerEntity parseBanner(JSONObject object) throws JSONException {
        // A null object gives null instead of an exception.
        if (object == null) return null;

        BannerEntity banner = new BannerEntity();
        // A missing "type" becomes an empty string, so only the exact string "adv" takes the
        // advertisement branch.
        String type = object.optString("type", "");
        if (type.equals("adv")) {
            // advertisement banners carry type -1 and no further data
            banner.setType(-1);
        } else {
            // Other banners take their type from "aType" (0 when absent). A missing "_id" throws
            // JSONException, while a missing URL or source id becomes an empty string.
            banner.setType(object.optInt("aType", 0));
            banner.setId(object.getString("_id"));
            banner.setBannerUrl(object.optString("bannerUrl"));
            banner.setSourceId(object.optString("sourceId"));
        }
        return banner;
    }

}
