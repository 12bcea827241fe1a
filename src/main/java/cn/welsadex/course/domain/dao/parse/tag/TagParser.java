/*
 * Turns the tag array of an image into Tag objects for display. Type 0 produces a CommodityTag
 * positioned at titleXY. When priceXY is also present, it adds a second CommodityTag that shares
 * the same Commodity and whose title is the formatted price. Type 1 produces a WebUrlTag, and any
 * other tType is skipped without error.
 */
package cn.welsadex.course.domain.dao.parse.tag;

import android.content.Context;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.domain.dao.commodity.CommodityParser;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.course.tag.CommodityTag;
import cn.welsadex.course.domain.entity.course.tag.Tag;
import cn.welsadex.course.domain.entity.course.tag.WebUrlTag;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagParser {

    // price is given in cents; zero shows as free
    private static String formatPrice(Context context, double price) {
        String pStr;
        // For example, a price of 1999 becomes "19.99", 5 becomes "0.05", and 0 gives the app's
        // free string.
        if (price == 0) {
            pStr = context.getString(R.string.free);
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            // The division happens in double, so fractional cents are kept until DecimalFormat
            // rounds to two places.
            pStr = df.format(price/100);
        }
        return pStr;
    }

    public static List<Tag> parseTags(JSONArray array) throws JSONException {
        // A null array gives null, while an empty array gives an empty list.
        if (array == null) {
            return null;
        }
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {

            JSONObject json = array.getJSONObject(i);
            int tType = json.getInt("tType");
            if (tType == 0) {
                CommodityTag commodityTag = new CommodityTag();
                commodityTag.setType(tType);

                //parse title
                commodityTag.setTitle(json.getString("title"));
                //parse XY
                JSONArray titleXY = json.getJSONArray("titleXY");
                // Index 0 is X and index 1 is Y; an array with fewer than two numbers throws
                // JSONException.
                commodityTag.setPosX(titleXY.getDouble(0));
                commodityTag.setPosY(titleXY.getDouble(1));

                //parse commodity
                Commodity commodity = CommodityParser.parseCommodity(json.getJSONObject("commodity"));
                commodityTag.setCommodity(commodity);

                // The title tag is added before the optional price tag, so the pair stays adjacent
                // in the list.
                tags.add(commodityTag);

                //parse priceXY
                if (json.has("priceXY")) {
                    CommodityTag priceTag = new CommodityTag();

                    priceTag.setCommodity(commodity);
                    JSONArray priceXY = json.getJSONArray("priceXY");
                    priceTag.setPosX(priceXY.getDouble(0));
                    priceTag.setPosY(priceXY.getDouble(1));

                    //set title for tag
                    priceTag.setTitle(formatPrice(MainApplication.getAppContext(), commodity.getPrice()));

                    tags.add(priceTag);
                }
            } else if (tType == 1) {
                WebUrlTag urlTag = new WebUrlTag();
                urlTag.setType(tType);
                //parse title
                urlTag.setTitle(json.getString("title"));
                //parse url
                urlTag.setUrl(json.getString("url"));
                //parse titleXY
                JSONArray titleXY = json.getJSONArray("titleXY");
                urlTag.setPosX(titleXY.getDouble(0));
                urlTag.setPosY(titleXY.getDouble(1));

                tags.add(urlTag);
            }
        }
        return tags;
    }
}
