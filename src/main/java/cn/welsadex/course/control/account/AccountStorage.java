/*
 * Saves the account to SharedPreferences and reads it back. Three preference files are used:
 * "SharePerferenceName" holds the profile, counters and balance and is wiped as a whole by
 * clearUser; "AccountStorage_not_clear" holds only the last user name and survives clearUser;
 * "Register_Progress" maps an email to a registration step. Methods that take a Context fall back
 * to the application context when given null and, if that is also null, write nothing or return
 * their default. Writes use apply(), which updates the in-memory preferences at once and writes to
 * disk in the background.
 */
package cn.welsadex.course.control.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.domain.entity.user.User;

public class AccountStorage {
    private static AccountStorage instance = null;

    /**
     * Lazily creates the single instance; the second null test inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static AccountStorage getInstance() {
        if (instance == null) {
            synchronized (AccountStorage.class) {
                if (instance == null) {
                    instance = new AccountStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Reads from the file that clearUser leaves alone, so the last name is still there after a
     * logout; returns null when none was saved or no context is available.
     */
    public String getLastUserName(Context context) {
        String userName = null;
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("AccountStorage_not_clear", Context.MODE_PRIVATE);
            userName = settings.getString("lastUser_name", null);
        }
        return userName;
    }

    /**
     * Only the follow counter key changes; the other profile keys in the file keep their values.
     */
    public void saveFollowNum(Context context, int num) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE).edit();
            editor.putInt("attent_num", num);
            editor.apply();
        }
    }


    /**
     * Writes both counters in one editor and one apply, so they change together.
     */
    public void saveFollowAndFansNum(Context context, int followNum, int fansNum) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE).edit();
            editor.putInt("attent_num", followNum);
            editor.putInt("fans_num", fansNum);
            editor.apply();
        }
    }


    /**
     * Writes every profile field in one editor and one apply, so the fields change together. The
     * user must not be null, since its getters are called without a check. The keys must match the
     * ones loadUser reads exactly, including "attent_num" for the follow count and "username" for
     * the name.
     */
    public void saveUser(Context context, User user) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE).edit();
            editor.putString("platform", user.getPlatform());
            editor.putString("email", user.getEmail());
            editor.putString("phone", user.getPhone());
            editor.putString("id", user.getId());
            editor.putString("token", user.getToken());
            editor.putString("avatarUrl", user.getAvatarUrl());
            editor.putInt("gender", user.getGender());
            editor.putString("username", user.getName());
            editor.putString("country", user.getCountry());
            editor.putString("state", user.getState());
            editor.putString("city", user.getCity());
            editor.putLong("birthDate", user.getBirthDate());
            editor.putBoolean("isphoneverify", user.isPhoneVerified());
            editor.putBoolean("haspassword", user.hasPassword());
            editor.putBoolean("isemailverify", user.isEmailVerified());
            editor.putString("signature", user.getSignature());
            editor.putInt("attent_num", user.getFollowNum());
            editor.putInt("fans_num", user.getFansNum());
            editor.putInt("is_provider", user.getmIsProvider());
            editor.putString("provider_title", user.getProviderTitle());
            editor.putInt("publish_num", user.getPublishNum());
            editor.putInt("repost_num", user.getRepostNum());
            editor.apply();
        }
    }

    /**
     * A null name is ignored, so an earlier saved name stays in place.
     */
    public void saveLastUserName(Context context, String userName) {
        if (userName != null) {
            if (context == null)
                context = MainApplication.getAppContext();
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("AccountStorage_not_clear", Context.MODE_PRIVATE).edit();
                editor.putString("lastUser_name", userName);
                editor.apply();
            }
        }
    }

    /**
     * A progress of zero or less removes the email's entry instead of storing it, so
     * getRegisterProgress then returns -1: saving 3 and then 0 leaves no entry.
     */
    public void saveRegisterProgress(Context context, String email, int progress) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("Register_Progress", Context.MODE_PRIVATE).edit();
        if (progress <= 0) {
            editor.remove(email);
        } else {
            editor.putInt(email, progress);
        }
        editor.apply();
    }

    /**
     * Returns -1 both when no context is available and when nothing is stored for the email.
     */
    public int getRegisterProgress(Context context, String email) {
        int result = -1;
        if (context == null) {
            context = MainApplication.getAppContext();
        }
        if (context == null) {
            return result;
        }

        SharedPreferences settings = context.getSharedPreferences("Register_Progress", Context.MODE_PRIVATE);
        result = settings.getInt(email, -1);
        return result;
    }

    /**
     * Clears the whole profile file, including the balance and counters that share it; the last
     * user name lives in another file and stays.
     */
    public void clearUser(Context context) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * The balance shares the profile file, so clearUser also removes it and getBalance then
     * returns 0.
     */
    public void saveBalance(Context context, int balance) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE).edit();
            editor.putInt("balance", balance);
            editor.apply();
        }
    }


    /**
     * Builds a user from the stored keys with fixed defaults for missing ones: gender -1, birth
     * date and counters 0, the phone-verified, has-password and email-verified flags true, and
     * strings null.
     */
    public User loadUser(Context context) {
        User result = null;

        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            User tempUser = new User();
            SharedPreferences settings = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE);
            tempUser.setPlatform(settings.getString("platform", null));
            tempUser.setEmail(settings.getString("email", null));
            tempUser.setPhone(settings.getString("phone", null));
            tempUser.setId(settings.getString("id", null));
            tempUser.setToken(settings.getString("token", null));
            tempUser.setAvatarUrl(settings.getString("avatarUrl", null));
            tempUser.setGender(settings.getInt("gender", -1));
            tempUser.setName(settings.getString("username", null));
            tempUser.setCountry(settings.getString("country", null));
            tempUser.setState(settings.getString("state", null));
            tempUser.setCity(settings.getString("city", null));
            tempUser.setBirthDate(settings.getLong("birthDate", 0));
            tempUser.setPhoneVerified(settings.getBoolean("isphoneverify", true));
            tempUser.setHasPassword(settings.getBoolean("haspassword", true));
            tempUser.setEmailVerified(settings.getBoolean("isemailverify", true));
            tempUser.setSignature(settings.getString("signature", null));
            tempUser.setFollowNum(settings.getInt("attent_num", 0));
            tempUser.setFansNum(settings.getInt("fans_num", 0));
            tempUser.setIsProvider(settings.getInt("is_provider", 0));
            tempUser.setProviderTitle(settings.getString("provider_title", null));
            tempUser.setPublishNum(settings.getInt("publish_num", 0));
            tempUser.setRepostNum(settings.getInt("repost_num", 0));
            // Only a stored id and token together yield a user; after clearUser both read as null,
            // so the method returns null instead of an empty user.
            if (tempUser.getId() != null && tempUser.getToken() != null) {
                result = tempUser;
            }
        }

        return result;
    }


    /**
     * Returns 0 when no context is available or no balance has been stored.
     */
    public int getBalance(Context context) {
        int result = 0;
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("SharePerferenceName", Context.MODE_PRIVATE);
            result = settings.getInt("balance", 0);
        }
        return result;
    }
}
