/*
 * Keeps the discover page and the full category list as JSON text in one private SharedPreferences
 * file, "discover_preferences", and parses them back on read. Every method swaps a null context
 * for the application context and does nothing, or returns null, when that is null too. Reads
 * return null when the key is absent, empty or not valid JSON.
 */
package cn.welsadex.course.control.discover.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.domain.dao.discover.CategoryListParser;
import cn.welsadex.course.domain.dao.discover.DiscoverParser;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.discover.DiscoverEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverCache {
	/**
	 * Returns the page parsed from the stored text, or null; a JSONException is only logged, so
	 * callers must treat null as no cache.
	 */
	public static DiscoverEntity getDiscoverPage(Context context) {
		if (context == null) {
			context = MainApplication.getAppContext();
		}
		DiscoverEntity de = null;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"discover_preferences", Context.MODE_PRIVATE);
			String pageStr = preferences.getString("discover_page", null);
			if (!TextUtils.isEmpty(pageStr)) {
				try {
					de = DiscoverParser.parseDiscover(new JSONObject(pageStr), false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return de;
	}

	/**
	 * Replaces any earlier page; a null pageContent leaves the old value in place. apply() writes
	 * to disk in the background but updates the in-memory map at once, so an immediate read
	 * already sees the new text.
	 */
	public static void saveDiscoverPage(Context context, JSONObject pageContent) {
		if (context == null) {
			context = MainApplication.getAppContext();
		}
		if (context != null && pageContent != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"discover_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("discover_page", pageContent.toString());
			editor.apply();
		}
	}

	/**
	 * 获取所有分类
	 */
	public static List<List<Category>> getAllCategories(Context context) {
		if (context == null) {
			context = MainApplication.getAppContext();
		}
		List<List<Category>> list = null;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"discover_preferences", Context.MODE_PRIVATE);
			String pageStr = preferences.getString("all_category", null);
			if (!TextUtils.isEmpty(pageStr)) {
				try {
					// Parsed by CategoryListParser into a list of category groups; a parse failure
					// leaves list null.
					list = CategoryListParser.parseCategoryLists(new JSONObject(pageStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 保存所有分类
	 */
	public static void saveAllCategories(Context context, JSONObject pageContent) {
		if (context == null) {
			context = MainApplication.getAppContext();
		}
		if (context != null && pageContent != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					"discover_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Uses its own key, so saving categories never overwrites the cached discover page in
			// the same file.
			editor.putString("all_category", pageContent.toString());
			editor.apply();
		}
	}
}
