/*
 * Keeps the hot category list as one JSON string under the key "hot_category" in the private
 * "hot_preferences" SharedPreferences file. saveHotCategories stores the object's text.
 * loadHotCategories reads that text back and passes it to parseHotCategories, which can also parse
 * a server object directly. Both disk methods fall back to the application context when given a
 * null context.
 */
package cn.welsadex.course.control.hot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.domain.entity.category.HotCategoryEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotCategoryStore {

    /**
     * Returns null in four cases: no context is available, nothing was saved, the stored text is
     * not valid JSON, or parsing fails. Callers must therefore tell null apart from an empty list.
     */
    public static ArrayList<HotCategoryEntity> loadHotCategories(Context context) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("hot_preferences",
                    Context.MODE_PRIVATE);
            String jsonString = sharedPreferences
                    .getString("hot_category", null);

            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    return parseHotCategories(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Expects an object of the form {"categories":[{"_id":..., "title":...}]}. A missing
     * "categories" array or a non-object element makes the whole result null. A missing _id or
     * title only becomes an empty string through optString. An empty array gives an empty list,
     * and a null argument gives null.
     */
    public static ArrayList<HotCategoryEntity> parseHotCategories(JSONObject jsonCatalogs) {
        if (jsonCatalogs != null) {
            try {
                JSONArray categories = jsonCatalogs.getJSONArray("categories");
                ArrayList<HotCategoryEntity> hotCategories = new ArrayList<HotCategoryEntity>();
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    HotCategoryEntity hotCategory = new HotCategoryEntity();
                    hotCategory.setId(category.optString("_id"));
                    hotCategory.setTitle(category.optString("title"));
                    hotCategories.add(hotCategory);
                }
                return hotCategories;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveHotCategories(Context context, JSONObject jsonCatalogs) {
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context != null && jsonCatalogs != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("hot_preferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("hot_category", jsonCatalogs.toString());
            // apply writes to disk in the background, but it updates the in-memory preferences at
            // once. A load right after a save in the same process therefore sees the new value.
            editor.apply();
        }
    }
}
