/*
 * Background job that, only for a logged-in user, has the comment DAO run applyStateChanges.
 */
package cn.welsadex.course.control.sendcomment.task;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.db.CourseDatabase;

public class SyncCommentTask extends BaseTask {
    private Context context;

    public SyncCommentTask(Context context) {
        // Stores the application context, so a queued task does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override public void onError(Exception e) {

    }

    @Override public void onSuccess() {

    }

    @Override public void runInBackground() throws Throwable {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao().applyStateChanges();
    }
}
