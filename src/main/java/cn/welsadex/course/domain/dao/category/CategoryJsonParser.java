/*
 * Builds Category objects from server JSON in two shapes. List entries (id, title, icon, digest,
 * heat) go through parseCategoryList or parseCategory. Detail entries (id, title, digest, detail
 * URL) go through parseCategoryDetail, which parseNestedCategory reaches through a "category"
 * wrapper. parseCategories unwraps the "categories" array and hands it to the list parser.
 */
package cn.welsadex.course.domain.dao.category;

import cn.welsadex.course.domain.entity.category.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonParser {

    public static List<Category> parseCategoryList(JSONArray array) throws JSONException {
        // Stays null when array is null, so callers must tell a null result apart from an empty
        // list.
        List<Category> categories = null;
        if (array != null) {
            categories = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Category category = new Category();
                category.setId(object.getString("_id"));
                category.setTitle(object.getString("title"));
                category.setIconUrl(object.optString("iconUrl"));
                category.setDigest(object.optString("digest"));
                // "heat" wins when present; otherwise "decayHeat" is used, with 0 when absent. For
                // example, {"decayHeat":5} gives 5 and {} gives 0.
                if (object.has("heat")) {
                    category.setDecayHeat(object.getInt("heat"));
                } else {
                    category.setDecayHeat(object.optInt("decayHeat"));
                }
                categories.add(category);
            }

        }

        return categories;
    }

    public static List<Category> parseCategories(JSONObject object) throws JSONException {
        List<Category> categories = null;
        if (object != null) {
            categories = parseCategoryList(object.getJSONArray("categories"));
        }
        return categories;
    }

    /**
     * Uses the same mapping as the loop body in parseCategoryList; a change to one should be made
     * to the other.
     */
    public static Category parseCategory(JSONObject object) throws JSONException {
        Category category = new Category();
        category.setId(object.getString("_id"));
        category.setTitle(object.getString("title"));
        category.setIconUrl(object.optString("iconUrl"));
        category.setDigest(object.optString("digest"));
        if (object.has("heat")) {
            category.setDecayHeat(object.getInt("heat"));
        } else {
            category.setDecayHeat(object.optInt("decayHeat"));
        }

        return category;
    }

    public static Category parseNestedCategory(JSONObject object) throws JSONException {
        JSONObject categoryObject = object.getJSONObject("category");
        return parseCategoryDetail(categoryObject);
    }

    /**
     * No icon or heat is read here, and a missing "_id" or "title" throws JSONException.
     */
    public static Category parseCategoryDetail(JSONObject object) throws JSONException {
        Category category = new Category();
        category.setId(object.getString("_id"));
        category.setTitle(object.getString("title"));
        category.setDigest(object.optString("digest"));
        category.setDetailUrl(object.optString("detailUrl"));

        return category;
    }

}
