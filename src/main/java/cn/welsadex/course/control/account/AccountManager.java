/*
 * Keeps the signed-in user in memory as a single shared instance and mirrors each change into
 * AccountStorage so it survives a restart. loadUser restores the stored user at startup. loginUser
 * and logout switch the account and also update the push alias, the posted events and background
 * work. The counter methods change follow and fan numbers in both memory and storage. Methods that
 * take a Context fall back to the application context when given null and do nothing if that is
 * also null, while the pending user is only held in memory and never saved.
 */
package cn.welsadex.course.control.account;

import android.content.Context;
import android.text.TextUtils;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.newdonwload.DownloadHelper2;
import cn.welsadex.course.control.push.jpush.PushAliasTagManager;
import cn.welsadex.course.control.sendcomment.task.SyncCommentTask;
import cn.welsadex.course.control.upload.UploadController;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Checks;
import cn.welsadex.course.utils.AppUtils;
import de.greenrobot.event.EventBus;

public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * The in-memory account, where null means nobody is signed in; each write path also saves to
     * AccountStorage so a later loadUser returns the same data.
     */
    private User currentUser;

    /**
     * Only held for setPendingUser and getPendingUser; nothing here persists it or clears it on
     * logout.
     */
    private User pendingUser;

    private static AccountManager sInstance = null;

    private AccountManager() {

    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static AccountManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountManager.class) {
                if(sInstance == null){
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the in-memory user with what AccountStorage holds, which is null unless both an id
     * and a token were saved; after a logout currentUser therefore becomes null and no UserEvent
     * is posted.
     */
    public void loadUser(Context context) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            currentUser = AccountStorage.getInstance().loadUser(context);
            if (currentUser != null) {
                EventBus.getDefault().post(new UserEvent(currentUser));
            }
        }
    }

    /**
     * Sets the follow count in memory and in storage; with no signed-in user nothing is written,
     * so storage never receives counts for an absent account.
     */
    public void updateFollowNum(Context context, int num) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && currentUser != null) {
            currentUser.setFollowNum(num);
            AccountStorage.getInstance().saveFollowNum(context, num);
        }
    }

    public void updateFollowAndFansNum(Context context, int followNum, int fansNum) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && currentUser != null) {
            currentUser.setFollowNum(followNum);
            currentUser.setFansNum(fansNum);
            AccountStorage.getInstance().saveFollowAndFansNum(context, followNum, fansNum);
        }
    }


    /**
     * The user is saved before listeners hear the UserEvent, so a subscriber that reads storage
     * already sees the new account, and the comment sync job is queued last, once the account is
     * in place. A null user is ignored and the current account stays as it was.
     */
    public void loginUser(Context context, User user) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && user != null) {
            currentUser = user;

            AccountStorage.getInstance().saveUser(context, currentUser);
            // Binds push delivery to this user's id and token; logout rebinds it to the device
            // UUID.
            PushAliasTagManager.getInstance(context).setUserAlias(context, currentUser.getId(), currentUser.getToken());

            EventBus.getDefault().post(new UserEvent(currentUser));

            SyncCommentTask syncCommentTask = new SyncCommentTask(context);
            JobManagerHolder.getInstance().addJob(syncCommentTask);
        }
    }

    public void setPendingUser(User pendingUser) {
        this.pendingUser = pendingUser;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Uploads are cleared and downloads paused while the user is still set, and only then are the
     * in-memory user and the stored profile dropped. The posted UserChangeEvent carries
     * currentUser, which is null by then.
     */
    public void logout(Context context) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null) {
            UploadController.clearUploads(context);

            DownloadHelper2.pauseDownloads(context);

            currentUser = null;
            AccountStorage.getInstance().clearUser(context);
            PushAliasTagManager.getInstance(context).setDeviceAlias(context, AppUtils.getUuid(context));

            EventBus.getDefault().post(new UserChangeEvent(currentUser));
        }
    }

    /**
     * Only a non-null user with a non-null id replaces the account; anything else leaves both
     * memory and storage unchanged.
     */
    public void updateUser(Context context, User user) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && user != null && user.getId() != null) {
            // Precondition: a user is signed in (Checks.check fails when currentUser is null).
            // Unlike loginUser, this posts no event and sets no push alias.
            Checks.check(currentUser == null);
            currentUser = user;
            AccountStorage.getInstance().saveUser(context, currentUser);
        }
    }

    public String getUserId() {
        return currentUser != null ? currentUser.getId() : null;
    }

    /**增加关注数量
     * @param context 上下文
     */
    public void incrementFollowNum(Context context) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && currentUser != null) {
            // Reads the in-memory count, adds one and delegates to updateFollowNum so memory and
            // storage stay in step: a count of 4 becomes 5 in both.
            updateFollowNum(context, currentUser.getFollowNum() + 1);
        }
    }

    public String getToken() {
        return currentUser != null ? currentUser.getToken() : null;
    }

    /**减少关注数量
     * @param context 上下文
     */
    public void decrementFollowNum(Context context) {
        if (context == null)
            context = MainApplication.getAppContext();
        if (context != null && currentUser != null) {
            // Clamped at zero, so a count of 0 stays 0 instead of turning into -1.
            updateFollowNum(context, Math.max(0, currentUser.getFollowNum() - 1));
        }
    }

    /**
     * 功能描述：判断user是否为登录状态
     * @return boolean
     */
    public boolean isLoggedIn() {
        // A user object alone is not enough: both the id and the token must be non-empty, so a
        // user with an id but an empty token counts as logged out.
        return currentUser != null && !TextUtils.isEmpty(currentUser.getId()) && !TextUtils.isEmpty(currentUser.getToken());
    }

    public User getPendingUser() {
        return pendingUser;
    }
}
