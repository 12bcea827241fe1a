/*
 * Maps a login response onto UserAuthResponce, branching on the optional "new" flag. New users get
 * the fields with a "p" prefix plus profile defaults; returning users must supply "userId" and
 * "sessionId".
 */
package cn.welsadex.course.domain.dao.user;

import cn.welsadex.course.domain.entity.user.UserAuthResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthParser {

    private static final String TAG = UserAuthParser.class.getSimpleName();

    public static UserAuthResponce parseUserAuth(JSONObject userAuthObj) throws JSONException {
        if (null == userAuthObj) {
            return null;
        }

        UserAuthResponce userAuth = new UserAuthResponce();

        // 2 cases to process
        // 1. user has registered with us before
        // 2. user is new
        boolean isNew = userAuthObj.optBoolean("new", false);
        // All reads in this branch are optional, so a new-user response never throws; absent pId
        // or pToken become "".
        if (isNew) {
            userAuth.setPId(userAuthObj.optString("pId"));
            userAuth.setPToken(userAuthObj.optString("pToken"));
            userAuth.setUsername(userAuthObj.optString("username", ""));
            userAuth.setAvatarUrl(userAuthObj.optString("avatarUrl", ""));
            userAuth.setGender(userAuthObj.optBoolean("gender", false));
        } else {
            // In this branch a missing "userId" or "sessionId" throws JSONException to the caller.
            userAuth.setId(userAuthObj.getString("userId"));
            userAuth.setToken(userAuthObj.getString("sessionId"));
            userAuth.setFirstWelsadex2Login(userAuthObj.optBoolean("firstJaxus2Login", false));
        }

        return userAuth;
    }

}
