/*
 * Keeps update-check state in one private preferences file: the last check time, a saved version
 * code, a minimum base code, the latest version's code, info and URL, and the latest code the user
 * has clicked. shouldCheckUpdate combines these to decide whether to ask the server again, and
 * hasUnclickedNewVersion decides whether a newer version is still unacknowledged. Writers use
 * apply, so readers see new values in memory at once. All state lives in the preferences file, so
 * the singleton itself holds nothing.
 */
package cn.welsadex.course.control.update;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.utils.AppUtils;

public class UpdatePreferences {

    /**
     * These strings are the stored key names; renaming one orphans values already saved on
     * devices.
     */
    private static String PREF_NAME = "UpdateInterval";
    private static String KEY_CHECK_TIME = "TIME";
    private static String KEY_VERSION_CODE = "version_code";

    private static String KEY_BASE_CODE = "base_code";
    private static String KEY_LATEST_CODE = "lastest_code";
    private static String KEY_LATEST_INFO = "lastest_info";
    private static String KEY_LATEST_URL = "lastest_url";

    private static UpdatePreferences instance;

    public static UpdatePreferences getInstance(){
        if(instance == null){
            synchronized (UpdatePreferences.class) {
                if(instance == null){
                    instance = new UpdatePreferences();
                }
            }
        }
        return instance;
    }

    public void saveCheckTime(Context context, long mills){
        if(context != null){
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putLong(KEY_CHECK_TIME, mills);
            editor.apply();
        }
    }

    public void saveLatestInfo(Context context, String url, String cur_info, int code){
        if(context != null){
             SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
             editor.putString(KEY_LATEST_URL, url);
             editor.putString(KEY_LATEST_INFO, cur_info);
             editor.putInt(KEY_LATEST_CODE, code);
             editor.apply();
         }
    }

    /**
     * Three rules are checked in order and the first match wins: more than 24 hours since the
     * saved check time, the installed version below the base code, or a newer latest code that
     * differs from the saved version code. For example, a check 10 hours ago, installed 50, base
     * 0, latest 52 and saved 51 gives true through the third rule.
     */
    public boolean shouldCheckUpdate(Context context){
        boolean result = false;
        // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, which fits in an int.
        int MILLS = 24 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        // With no saved time this is 0, so the first call always exceeds a day.
        long lastCheckTime = getCheckTime(context);

        if((currentTime - lastCheckTime) > MILLS){
            result = true;               //距上次检查时间超过24小时
        }else if(isBelowBaseCode(context)){
            result = true;               //当前版本比限制的版本还低
        }else if(hasNewerVersion(context) && !isCurrentVersion(context, getLatestCode(context))){
            result = true;                //有更新的版本, 且保存的版本号不是最新版本
        }
        return result;
    }

    /**
     * Compares against the code stored by saveVersionCode, not the installed app's version.
     */
    public boolean isCurrentVersion(Context context, int latestcode){
        int curcode = getVersionCode(context);
        return curcode == latestcode;
    }

    public long getCheckTime(Context context){
        long result = 0;
        if(context != null){
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            result = pref.getLong(KEY_CHECK_TIME, 0);
        }
        return result;
    }

    public void saveVersionCode(Context context, int code){
        if(context != null){
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(KEY_VERSION_CODE, code);
            editor.apply();
         }
    }

    /**
     * Returns -1 when nothing was saved and 0 when the context is null.
     */
    public int getVersionCode(Context context){
        int result = 0;
        if(context != null){
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            result = pref.getInt(KEY_VERSION_CODE, -1);
        }
        return result;
    }

    public void saveBaseCode(Context context, int code){
        if(context != null){
           SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
           editor.putInt(KEY_BASE_CODE, code);
           editor.apply();
        }
    }

    /**
     * Unlike most getters here, this needs a non-null context; with no base code saved the limit
     * is 0, so any installed code of 0 or more is not below it.
     */
    public boolean isBelowBaseCode(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int basecode = pref.getInt(KEY_BASE_CODE, 0);
        int curcode = AppUtils.getVersionCode(context);
        return curcode < basecode;
    }

    public String getLatestInfo(Context context){
        String result = null;
        if(context != null){
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            result = pref.getString(KEY_LATEST_INFO, null);
        }
        return result;
    }

    public String getLatestUrl(Context context){
        String result = null;
        if(context != null){
           SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
           result = pref.getString(KEY_LATEST_URL, null);
        }
        return result;
    }

    public int getLatestCode(Context context){
        int result = 0;
        if(context != null){
           SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
           result = pref.getInt(KEY_LATEST_CODE, 0);
        }
        return result;
    }

    /**
     * Compares the installed version with the saved latest code; with no latest code saved it is
     * 0, so this is false for any installed code of 0 or more. It also needs a non-null context.
     */
    public boolean hasNewerVersion(Context context){
        boolean result = false;
        int localcode = AppUtils.getVersionCode(context);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int remotecode = pref.getInt(KEY_LATEST_CODE, 0);
        if(localcode < remotecode){
            result = true;
        }
        return result;
    }

    /**
     * Marks the current latest code as acknowledged; hasUnclickedNewVersion then stays false until
     * a different latest code is saved.
     */
    public void saveClickCode(Context context){
        if(context != null){
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int newcode = pref.getInt(KEY_LATEST_CODE, 0);
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            // The same "click_code" literal is read in hasUnclickedNewVersion, so the two must
            // match.
            editor.putInt("click_code", newcode);
            editor.apply();
         }
    }

    /**
     * True only when a newer version exists and its code differs from the clicked code; for
     * example, latest 52 with clicked 51 gives true, and clicked 52 gives false.
     */
    public boolean hasUnclickedNewVersion(Context context){
        boolean result = false;
        if(context != null){
             if(hasNewerVersion(context)){
                 SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                 int code = pref.getInt("click_code", 0);
                 int newcode = pref.getInt(KEY_LATEST_CODE, 0);
                 if(code != newcode){
                     result = true;
                 }
             }
          }

        return result;
    }

    /**
     * Removes every key, including the check time, so the next shouldCheckUpdate returns true.
     */
    public void clearPrefs(Context context){
        if(context != null){
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.clear().apply();
        }
    }

}
