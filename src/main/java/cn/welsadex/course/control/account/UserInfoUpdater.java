/*
 * Pulls the logged-in user's profile from the server and, when it differs from the cached account
 * user, stores it and broadcasts a full user-info update event. refreshUserInfo starts the request
 * with the shared callback. The callback then reads the Context back out of the request data to
 * save the user, so the context given to refreshUserInfo has to come back as reqData.
 */
package cn.welsadex.course.control.account;

import android.content.Context;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import de.greenrobot.event.EventBus;

public class UserInfoUpdater {
    private static UserInfoUpdater sInstance;

    public static UserInfoUpdater getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoUpdater.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoUpdater();
                }
            }
        }

        return sInstance;
    }

    /**
     * Does nothing when logged out; the context goes in as the request's extra data, which
     * handleUserInfo later casts back to Context.
     */
    public void refreshUserInfo(Context context) {
        if (AccountManager.getInstance().isLoggedIn()) {
            FriendApi.getInstance().loadProfile(
                    AccountManager.getInstance().getUserId(),
                    AccountManager.getInstance().getToken(),
                    userCallback, context);
        }
    }


    private BaseApi.ApiCallback<User> userCallback = new BaseApi.ApiCallback<User>() {
        @Override
        public void onSuccess(User user, Object reqData) {
            handleUserInfo(user, reqData);
        }

        @Override
        public void onError(Exception error, Object reqData) {
            // A failed load is only logged, and the cached user stays as it was.
            Logger.error("UpdateUserInfo", "拉取用户信息失败");
        }


        public void handleUserInfo(User user, Object reqData) {
            Logger.debug("UpdateUserInfo", "得到了用户的信息" + user);
            User currentUser = AccountManager.getInstance().getCurrentUser();
            // The update and event happen only when both users exist and equals reports a
            // difference, so an unchanged profile posts no event.
            if (user != null) {
                if (currentUser != null) {
                    if (!currentUser.equals(user)) {
                        Logger.debug("UpdateUserInfo", " 更新用户信息");
                        AccountManager.getInstance().updateUser((Context) reqData, user);
                        EventBus.getDefault().post(new UserInfoUpdateEvent(
                                UserInfoUpdateEvent.UpdateType.ALLUpdate, user));
                    }
                }
            }
        }
    };
}
