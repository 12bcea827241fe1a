package cn.welsadex.course.control.moment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.moment.MomentPageParser;
import cn.welsadex.course.domain.entity.moment.MomentInfo;
import cn.welsadex.course.domain.entity.moment.MomentPage;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MomentCache {

  public static int getUserMomentNum(Context context, String userId, String momentId) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    return context == null ? -1
        : context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE)
            .getInt("moment_num_user_" + userId + "_" + momentId, -1);
  }

  public static MomentPage getMomentPage(Context context) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    return context == null ? null
        : MomentPageParser.parseMomentPage(context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE)
            .getString("moment_page", null), true);
  }

  public static void clearNewMember(Context context, String id) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || !AccountManager.getInstance().isLoggedIn()) {
      return;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    String key = "moment_new_member_" + AccountManager.getInstance().getUserId() + "_" + id;
    preferences.edit()
        .remove(key)
        .apply();
  }

  public static void setUserMomentNum(Context context, String userId, String momentId, int num) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("moment_num_user_" + userId + "_" + momentId, num);
      editor.apply();
    }
  }

  public static void setHomepageOpenTime(Context context, String userId, String momentId, long openNum) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putLong("moment_homepage_open_time_" + userId + "_" + momentId, openNum);
      editor.apply();
    }
  }

  public static void saveMomentPage(Context context, JSONObject data) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || data == null) {
      return;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("moment_page", data.toString());
    editor.apply();
  }

  public static int getDiscussNum(Context context, String userId, String id) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    return context == null ? -1
        : context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE)
            .getInt("moment_num_discuss_" + userId + "_" + id, -1);
  }

  public static void clearMomentPage(Context context) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.remove("moment_page");
      editor.apply();
    }
  }

  public static void markNewMember(Context context, String id) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || !AccountManager.getInstance().isLoggedIn()) {
      return;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    String key = "moment_new_member_" + AccountManager.getInstance().getUserId() + "_" + id;
    preferences.edit()
        .putLong(key, System.currentTimeMillis())
        .apply();
  }

  public static void setDiscussNum(Context context, String userId, String id, int num) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("moment_num_discuss_" + userId + "_" + id, num);
      editor.apply();
    }
  }

  public static int getHomepageUserNum(Context context, String selfUserId, String homepageUserId) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    return context == null ? -1
        : context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE)
            .getInt("moment_homepage_num_user_" + selfUserId + "_" + homepageUserId, -1);
  }

  public static long getNewMemberTime(Context context, String id) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || !AccountManager.getInstance().isLoggedIn()) {
      return -1;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    String key = "moment_new_member_" + AccountManager.getInstance().getUserId() + "_" + id;
    return preferences.getLong(key, -1);
  }

  public static void setHomepageUserNum(Context context, String selfUserId, String homepageUserId, int num) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt("moment_homepage_num_user_" + selfUserId + "_" + homepageUserId, num);
      editor.apply();
    }
  }

  public static long getHomepageOpenTime(Context context, String userId, String momentId) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    return context == null ? System.currentTimeMillis()
        : context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE)
            .getLong("moment_homepage_open_time_" + userId + "_" + momentId, System.currentTimeMillis());
  }

  public static MomentInfo getMomentInfo(Context context, String momentId) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || !AccountManager.getInstance().isLoggedIn()) {
      return null;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    String json = preferences.getString(
        "moment_info_" + AccountManager.getInstance().getUserId() + "_" + momentId,
        "");
    if (!TextUtils.isEmpty(json)) {
      String momentStr = new String(Base64.decode(json.getBytes(), Base64.DEFAULT));
      return new Gson().fromJson(momentStr, MomentInfo.class);

    } else {
      return null;
    }
  }

  public static void removeHomepageOpenTime(Context context, String userId, String momentId) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.remove("moment_homepage_open_time_" + userId + "_" + momentId);
      editor.apply();
    }
  }

  public static void resetMomentCounts(Context context, String userId, String momentId) {
    setUserMomentNum(context, userId, momentId, -1);
    setDiscussNum(context, userId, momentId, -1);
    setHomepageUserNum(context, userId, momentId, -1);
    removeHomepageOpenTime(context, userId, momentId);
  }

  public static void saveMomentInfo(Context context, String momentId, String json) {
    if (context == null) {
      context = MainApplication.getAppContext();
    }
    if (context == null || !AccountManager.getInstance().isLoggedIn()) {
      return;
    }

    SharedPreferences preferences = context.getSharedPreferences("moment_preferences", Context.MODE_PRIVATE);
    String key = "moment_info_" + AccountManager.getInstance().getUserId() + "_" + momentId;
    String value = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    preferences.edit()
        .putString(key, value)
        .apply();
  }
}
