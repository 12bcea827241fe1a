/*
 * Builds AddFriends results from server JSON. parseFriends reads a "data" string, passes it
 * through DataUtils.decode, parses the result as JSON and fills the friends, strangers and
 * unregistered lists. parseFriendsAndStrangers reads the first two lists straight from a plain
 * object. Both share parseUserList, which accepts either a user object or a bare phone string for
 * each element.
 */
package cn.welsadex.course.domain.dao.friends;

import android.text.TextUtils;

import cn.welsadex.course.domain.entity.addfriends.AddFriends;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsJsonParser {

    public static AddFriends parseFriends(JSONObject source) throws JSONException {
        AddFriends friends = new AddFriends();
        if (source != null) {
            if (source.has("data")) {
                String data = source.getString("data");
                String content = null;
                // A decoding failure is printed and swallowed, leaving content null, so the caller
                // gets an empty AddFriends instead of an exception.
                try {
                    content = DataUtils.decode(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null or empty content skips parsing. Once parsing starts, a missing "friends",
                // "strangers" or "unregisters" key throws JSONException.
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = new JSONObject(content);
                    friends.setFriends(parseUserList(object.getJSONArray("friends")));
                    friends.setStrangers(parseUserList(object.getJSONArray("strangers")));
                    friends.setUnregister(parseUserList(object.getJSONArray("unregisters")));
                }
            }
        }
        return friends;
    }

    private static List<User> parseUserList(JSONArray array) throws JSONException {
        List<User> friends = new ArrayList<>();
        if (array != null) {
            for (int i=0; i<array.length(); i++) {
                // An element that is not an object is read as a string and kept as a phone-only
                // user. For example, an element "x" gives a User whose phone is "x" and whose
                // other fields are unset.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    friends.add(parseUser(object));
                } else {
                    User user = new User();
                    user.setPhone(array.getString(i));
                    friends.add(user);
                }
            }
        }
        return friends;
    }

    public static AddFriends parseFriendsAndStrangers(JSONObject object) throws JSONException {
        AddFriends friends = new AddFriends();
        if (object != null) {
            friends.setFriends(parseUserList(object.getJSONArray("friends")));
            friends.setStrangers(parseUserList(object.getJSONArray("strangers")));
        }
        return friends;
    }

    private static User parseUser(JSONObject object) throws JSONException {
        User user = new User();
        if (object != null) {
            // Every field uses optString, so a missing key becomes an empty string instead of
            // throwing.
            user.setId(object.optString("_id"));
            user.setName(object.optString("username"));
            user.setThirdPartyName(object.optString("thirdpartyName"));
            user.setPhone(object.optString("phone"));
            user.setAvatarUrl(object.optString("avatarUrl"));
        }
        return user;
    }
}
