/*
 * Turns JSON from a server response into Commodity entities. parseCommodities takes the
 * "commodities" array from a wrapper object and passes it to parseCommodityArray, which calls
 * parseCommodity once for each element. parseCommodity fills top-level fields first, then the
 * optional "images", "sourceData" and "tags" blocks, and hands tag parsing to MarkParser. Any
 * JSONException is passed on to the caller, so one bad element fails the whole list.
 */
package cn.welsadex.course.domain.dao.commodity;

import cn.welsadex.course.domain.dao.MarkParser;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.commodity.CommodityImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityParser {
	
	/**
	 * A null array gives null rather than an empty list, and an empty array gives an empty list.
	 * An element that is not an object throws and stops the loop.
	 */
	public static List<Commodity> parseCommodityArray(JSONArray array) throws JSONException {
		if (array == null) return null;
		List<Commodity> commodityList = new ArrayList<Commodity>();
		for (int i=0; i<array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Commodity p = parseCommodity(object);
			commodityList.add(p);
		}
		return commodityList;
	}

	public static List<Commodity> parseCommodities(JSONObject object) throws JSONException {
		if (object == null) return null;
		// getJSONArray throws if "commodities" is missing or is not an array.
		return parseCommodityArray(object.getJSONArray("commodities"));
	}

	public static Commodity parseCommodity(JSONObject object) throws JSONException {
		Commodity commodity = new Commodity();
		commodity.setID(object.optString("_id"));
		commodity.setTitle(object.optString("title"));
		// The cover URL is read from the key "iconUrl" and falls back to "" when that key is
		// absent.
		commodity.setCoverUrl(object.optString("iconUrl", ""));
		commodity.setDescription(object.optString("description"));
		commodity.setBrowseVolume(object.optInt("browseVolume", 0));
		commodity.setSource(object.optString("source"));

		// Each optional block is read only when its key is present, so a response without it
		// leaves those entity fields at their defaults.
		if (object.has("images")) {
	        JSONArray imageArr = object.getJSONArray("images");
	        List<CommodityImage> images = new ArrayList<CommodityImage>();
	        for (int j=0; j<imageArr.length(); j++) {
                JSONObject jsonImage = imageArr.getJSONObject(j);
                CommodityImage image = new CommodityImage();
                // Each image must have a "url", or getString throws and the whole commodity fails.
                // Width and height fall back to 0.
                image.setUrl(jsonImage.getString("url"));
                image.setWidth(jsonImage.optInt("width", 0));
                image.setHeight(jsonImage.optInt("height", 0));
                images.add(image);
            }
	        commodity.setImageUrls(images);
		}
		
		if (object.has("sourceData")) {
			JSONObject sourceData = object.getJSONObject("sourceData");
			commodity.setGoodsId(sourceData.optString("goodsId"));
			commodity.setOpenId(sourceData.optString("openIid"));
			// The price is read as a double and defaults to 0 when absent.
			commodity.setPrice(sourceData.optDouble("price", 0));
			commodity.setUrl(sourceData.optString("linkUrl"));
		}
		
		if (object.has("tags")) {
			JSONArray array = object.getJSONArray("tags");
			commodity.setMarks(MarkParser.parseList(array));
		}

		return commodity;
	}
}
