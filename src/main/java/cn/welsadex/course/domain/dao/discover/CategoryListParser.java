package cn.welsadex.course.domain.dao.discover;

import cn.welsadex.course.domain.dao.category.CategoryJsonParser;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListParser {

    /**
     * Each inner list holds one category followed by its relaCategories, so index 0 is always the
     * parent. Returns null when jObject is null or when any entry fails to parse, never a partial
     * list.
     */
    public static List<List<Category>> parseCategoryLists(JSONObject jObject) {
        List<List<Category>> categoryList = null;
        if (jObject != null) {
            try {
                categoryList = new ArrayList<List<Category>>();
                JSONArray jsonArray = jObject.getJSONArray("categories");

                if (jsonArray == null) {
                    return categoryList;
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    List<Category> childList = new ArrayList<Category>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category category = CategoryJsonParser.parseCategory(jsonObject);
                    childList.add(category);
                    // relaCategories is optional; a null result from parseCategoryList leaves only
                    // the parent in the group.
                    if (jsonObject.has("relaCategories")) {
                        JSONArray jCategories = jsonObject.getJSONArray("relaCategories");
                        List<Category> jList = CategoryJsonParser.parseCategoryList(jCategories);
                        if (jList != null) {
                            childList.addAll(jList);
                        }
                    }
                    categoryList.add(childList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return categoryList;
    }
}
