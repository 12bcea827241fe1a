/*
 * Builds a User profile from a user JSON object in which only "_id" is required. Every other field
 * falls back to a default when missing: 0 for counts, false for flags, null for most strings. JSON
 * booleans for gender and provider are stored as 1 or 0, and nested "region", "provider" and
 * "categories" values are read only when present.
 */
package cn.welsadex.course.domain.dao.user;

import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {

    /**
     * Returns null for a null object; a missing "_id", or a present "region", "provider" or
     * "categories" of the wrong JSON type, throws JSONException to the caller.
     */
    public static User parseUser(JSONObject userObj) throws JSONException {
        if (null == userObj) {
            return null;
        }
        User user = new User();

        user.setId(userObj.getString("_id"));

        // The name defaults to "" while avatar and background default to null.
        user.setName(userObj.optString("username", ""));
        user.setAvatarUrl(userObj.optString("avatarUrl", null));
        user.setBgUrl(userObj.optString("bgUrl", null));
        // true maps to 1 and false or absent to 0; isProvider below uses the same mapping.
        user.setGender(userObj.optBoolean("gender", false) ? 1 : 0);

        user.setFollowNum(userObj.optInt("followNo", 0));
        user.setUnReadFollowMsg(userObj.optInt("unReadFollowMsg", 0));
        user.setFansNum(userObj.optInt("fansNo", 0));
        user.setUnReadFollowMsg(userObj.optInt("unReadFollowMsg", 0));

        // has() guards the nested read, so an absent region leaves country, state and city unset.
        if (userObj.has("region")) {
            JSONObject region = userObj.getJSONObject("region");
            user.setCountry(region.optString("country", null));
            user.setState(region.optString("state", null));
            user.setCity(region.optString("city", null));
        }

        // A missing birth date becomes 0.
        user.setBirthDate(userObj.optLong("birthDate", 0));
        user.setSignature(userObj.optString("signature", null));
        user.setIsProvider(userObj.optBoolean("isProvider", false) ? 1 : 0);

        if (userObj.has("provider")) {
            JSONObject provider = userObj.getJSONObject("provider");
            user.setProviderTitle(provider.optString("title", null));
        }

        user.setIsProfileAllowed(userObj.optBoolean("isProfileAllowed", false));
        user.setIsFeedAllowed(userObj.optBoolean("isFeedAllowed", false));

        user.setRelation(userObj.optInt("relationship", 0));
        user.setRepostNum(userObj.optInt("repostNo", 0));
        user.setPublishNum(userObj.optInt("publishNo", 0));
        // Age defaults to -1, so an absent age stays distinguishable from 0.
        user.setAge(userObj.optInt("age", -1));
        user.setJob(userObj.optString("job", null));
        user.setEmail(userObj.optString("email", null));
        user.setEmailVerified(userObj.optBoolean("isEmailVerified", false));
        Logger.debug("UserInfoDao", "entity email is verified" + user.isEmailVerified());
        user.setPhone(userObj.optString("phone", null));
        user.setPhoneVerified(userObj.optBoolean("isPhoneVerified", false));
        Logger.debug("UserInfoDao", "entity phone is verified" + user.isPhoneVerified());

        // Unlike the other flags, a missing "hasPwd" counts as true.
        user.setHasPassword(userObj.optBoolean("hasPwd", true));

        // The ids are copied in array order into a String array of the same length; without
        // "categories" the ids are not set at all.
        if (userObj.has("categories")) {
            JSONArray categories = userObj.getJSONArray("categories");
            String[] categoryIds = new String[categories.length()];
            for (int i = 0; i < categories.length(); i++) {
                categoryIds[i] = categories.getString(i);
            }
            user.setCategoryIds(categoryIds);
        }
        return user;
    }

}
