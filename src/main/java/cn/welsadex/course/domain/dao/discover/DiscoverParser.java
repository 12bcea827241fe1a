package cn.welsadex.course.domain.dao.discover;

import cn.welsadex.course.domain.dao.banner.BannerJsonParser;
import cn.welsadex.course.domain.dao.commodity.SubjectParser;
import cn.welsadex.course.domain.dao.topic.TopicParser;
import cn.welsadex.course.domain.dao.user.UserJsonParser;
import cn.welsadex.course.domain.entity.adv.BannerEntity;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.discover.DiscoverEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverParser {

    /**
     * A JSONException from any step discards the whole entity and returns null. A missing
     * categories key is enough to cause this, while optional parts only leave fields unset.
     */
    public static DiscoverEntity parseDiscover(JSONObject jObject, boolean cacheImage) {
        DiscoverEntity entity = null;
        if (jObject == null) {
            return entity;
        }
        try {

            entity = new DiscoverEntity();
            List<BannerEntity> banners = BannerJsonParser.parseBanners(jObject);

            entity.setBannerList(banners);

            // 确保只展示一个placeholder
            boolean hasPlaceholder = true;
            if (entity.getBannerList() != null) {
                // Walks backwards so that removing an entry does not shift the ones still to
                // visit, and so that the last banner of type -1 is the one kept. For example,
                // types [-1, 3, -1] become [3, -1].
                for (int index = entity.getBannerList().size() - 1; index >= 0; index--) {
                    BannerEntity banner = entity.getBannerList().get(index);
                    if (banner.getType() == -1) {
                        if (hasPlaceholder) {
                            hasPlaceholder = false;
                        } else {
                            entity.getBannerList().remove(banner);
                        }
                    }
                }
            }

            entity.setTopicList(TopicParser.parseTopicListFromObject(jObject));
            entity.setMoreTopicIconUrl(jObject.optString("moreTopicIconUrl"));

            entity.setSubjectList(SubjectParser.parseSubjects(jObject));

            List<Category> categoryList = parseCategories(jObject);
            entity.setCategorieList(categoryList);

            // 获取推荐用户列表
            if (jObject.has("recommendUsers")) {
                // recommendUsers is optional; without it the recommend user list stays unset.
                JSONArray jArray = jObject.getJSONArray("recommendUsers");
                entity.setRecommendUserList(UserJsonParser.parseUsersAndCache(jArray, cacheImage));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }

    /**
     * _id is required and throws if absent, while title and discoveryIconUrl fall back to empty
     * strings. A null array gives null rather than an empty list.
     */
    private static List<Category> parseCategoryArray(JSONArray jArray)
            throws JSONException {
        if (jArray == null) {
            return null;
        }
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = jArray.getJSONObject(i);
            Category category = new Category();

            category.setId(object.getString("_id"));
            category.setTitle(object.optString("title"));
            category.setIconUrl(object.optString("discoveryIconUrl"));
            categories.add(category);
        }
        return categories;
    }

    /**
     * 解析分类数据。
     */
    private static List<Category> parseCategories(JSONObject jObject)
            throws JSONException {
        if (jObject == null) {
            return null;
        }
        // getJSONArray throws when categories is absent, which makes parseDiscover return null.
        JSONArray jsonArray = jObject.getJSONArray("categories");
        return parseCategoryArray(jsonArray);
    }

}
