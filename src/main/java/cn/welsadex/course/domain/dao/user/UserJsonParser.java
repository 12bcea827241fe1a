/*
 * Turns user JSON into BaseUser and RecommendUser objects and writes a slim copy of each parsed
 * user to the local user table through the UserDao. The single-object parsers read fixed keys,
 * with defaults for the optional ones. The array parsers call them for each element, collect the
 * results, then upsert the id, name, avatar URL and provider flag of each user. On the main thread
 * those writes go to a new Thread, so they may land after the list has been returned; on any other
 * thread they finish first.
 */
package cn.welsadex.course.domain.dao.user;

import android.os.Looper;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.RecommendUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {

    /**
     * Returns null for a null object; most missing keys fall back to null, "" or 0.
     */
    public static BaseUser parseUser(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        BaseUser baseUser = new BaseUser();
        // _id is required: getString throws JSONException when it is absent, and that aborts
        // parsing of the whole array in the callers.
        baseUser.setId(json.getString("_id"));
        baseUser.setName(json.optString("username", ""));
        baseUser.setAvatarUrl(json.optString("avatarUrl", null));
        baseUser.setBgUrl(json.optString("bgUrl", null));
        // Gender arrives as a boolean and is stored as an int: true gives 1, while false or a
        // missing key gives 0.
        baseUser.setGender(json.optBoolean("gender", false) ? 1 : 0);
        baseUser.setFollowNum(json.optInt("followNo", 0));
        baseUser.setFansNum(json.optInt("fansNo", 0));
        baseUser.setPublishNum(json.optInt("publishNo", 0));
        baseUser.setUnReadFollowMsg(json.optInt("unReadFollowMsg", 0));

        // A region or provider value that is present but not an object, JSON null included, makes
        // getJSONObject throw. When the key is absent, its setters are never called.
        if (json.has("region")) {
            JSONObject regionJson = json.getJSONObject("region");
            baseUser.setCountry(regionJson.optString("country", null));
            baseUser.setState(regionJson.optString("state", null));
            baseUser.setCity(regionJson.optString("city", null));
        }

        baseUser.setBirthDate(json.optLong("birthDate", 0));
        baseUser.setSignature(json.optString("signature", null));
        baseUser.setIsProvider(json.optBoolean("isProvider", false) ? 1 : 0);
        if (json.has("provider")) {
            JSONObject providerJson = json.getJSONObject("provider");
            baseUser.setProviderTitle(providerJson.optString("title", null));
        }

        baseUser.setIsProfileAllowed(json.optBoolean("isProfileAllowed", false));
        baseUser.setIsFeedAllowed(json.optBoolean("isFeedAllowed", false));
        baseUser.setRelation(json.optInt("relationship", 0));
        return baseUser;
    }

    /**
     * Same as parseUsersAndCache with caching turned on.
     */
    public static ArrayList<BaseUser> parseUsers(JSONArray json) throws JSONException {
        return parseUsersAndCache(json, true);
    }

    /**
     * Returns null for a null array and an empty list for an empty one. A non-object element makes
     * getJSONObject throw before anything is stored.
     */
    public static ArrayList<BaseUser> parseUsersAndCache(JSONArray json, boolean needCache)
            throws JSONException {
        if (json == null) {
            return null;
        }
        ArrayList<BaseUser> users = new ArrayList<BaseUser>();
        // A separate final list of the same objects, so the thread below can capture it and
        // changes the caller makes to the returned list don't affect what is stored.
        final List<BaseUser> userCaches = new ArrayList<BaseUser>();
        for (int i = 0; i < json.length(); i++) {
            BaseUser user = parseUser(json.getJSONObject(i));
            users.add(user);
            userCaches.add(user);
        }

        // Caching is skipped when needCache is false, the array was empty, or there is no
        // application context. A null UserDao also returns the list uncached.
        if (needCache && userCaches.size() > 0 && MainApplication.getAppContext() != null) {
            final UserDao userDao = CourseDatabaseManager.getInstance(MainApplication.getAppContext())
                    .getDaoSession().getUserDao();
            if (userDao == null)
                return users;

            // Store the users off the main thread when called from it
            if (Looper.myLooper() == Looper.getMainLooper()) {

                // The thread captures the final userDao and userCaches, and the method returns
                // without waiting for it, so the rows may not be stored yet when the caller next
                // reads the table.
                new Thread() {

                    @Override
                    public void run() {

                        for (BaseUser user : userCaches) {
                            // A new BaseUser built from only the id, name, avatar URL and provider
                            // flag is upserted, not the fully parsed object.
                            userDao.upsertUser(new BaseUser(user.getId(), user.getName(),
                                    user.getAvatarUrl(), user.getmIsProvider()));
                        }

                    }

                }.start();

            } else {

                // Any other thread writes inline, including one with no Looper (myLooper returns
                // null there), so the upserts finish before the list is returned.
                for (BaseUser user : userCaches) {
                    userDao.upsertUser(new BaseUser(user.getId(), user.getName(),
                            user.getAvatarUrl(), user.getmIsProvider()));
                }
            }

        }

        return users;
    }

    /**
     * Reads the same top-level keys as parseUser except region, provider and publishNo, plus an
     * optional reason object.
     */
    public static RecommendUser parseRecommendUser(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        RecommendUser recommendUser = new RecommendUser();
        recommendUser.setId(json.getString("_id"));
        recommendUser.setName(json.optString("username", ""));
        recommendUser.setAvatarUrl(json.optString("avatarUrl", null));
        recommendUser.setBgUrl(json.optString("bgUrl", null));
        // Unlike parseUser, gender is read as an int with default -1: {"gender": 1} gives 1, and a
        // missing key gives -1.
        recommendUser.setGender(json.optInt("gender", -1));
        recommendUser.setFollowNum(json.optInt("followNo", 0));
        recommendUser.setFansNum(json.optInt("fansNo", 0));
        recommendUser.setUnReadFollowMsg(json.optInt("unReadFollowMsg", 0));

        recommendUser.setBirthDate(json.optLong("birthDate", 0));
        recommendUser.setSignature(json.optString("signature", null));
        recommendUser.setIsProvider(json.optBoolean("isProvider", false) ? 1 : 0);
        recommendUser.setIsProfileAllowed(json.optBoolean("isProfileAllowed", false));
        recommendUser.setIsFeedAllowed(json.optBoolean("isFeedAllowed", false));
        recommendUser.setRelation(json.optInt("relationship", 0));

        // The reason text (default "") and type (default -1) are set only when reason is present.
        // A reason that is not an object makes getJSONObject throw.
        if (json.has("reason")) {
            JSONObject recomObj = json.getJSONObject("reason");
            recommendUser.setRecomReason(recomObj.optString("str", ""));
            recommendUser.setRecomType(recomObj.optInt("type", -1));
        }
        return recommendUser;
    }

    public static ArrayList<RecommendUser> parseRecommendUsers(JSONArray json)
            throws JSONException {

        // A null array yields an empty list rather than null, and the cache write can't be
        // switched off here.
        ArrayList<RecommendUser> users = new ArrayList<RecommendUser>();
        if (json != null) {
            final List<RecommendUser> userCaches = new ArrayList<RecommendUser>();
            for (int i = 0; i < json.length(); i++) {
                RecommendUser rUser = parseRecommendUser(json.getJSONObject(i));
                users.add(rUser);
                userCaches.add(rUser);
            }

            if (userCaches.size() > 0 && MainApplication.getAppContext() != null) {

                final UserDao userDao = CourseDatabaseManager.getInstance(MainApplication.getAppContext())
                        .getDaoSession().getUserDao();
                if (userDao == null)
                    return users;

                // Store the users off the main thread when called from it
                if (Looper.myLooper() == Looper.getMainLooper()) {

                    new Thread() {

                        @Override
                        public void run() {

                            // Each RecommendUser is also a BaseUser, so the same four fields go to
                            // the same table as in parseUsersAndCache. The recommendation reason
                            // is not stored.
                            for (BaseUser user : userCaches) {
                                userDao.upsertUser(new BaseUser(user.getId(), user.getName(), user
                                        .getAvatarUrl(), user.getmIsProvider()));
                            }

                        }

                    }.start();

                } else {

                    for (BaseUser user : userCaches) {
                        userDao.upsertUser(new BaseUser(user.getId(), user.getName(), user
                                .getAvatarUrl(), user.getmIsProvider()));
                    }

                }
            }
        }
        return users;
    }

}
