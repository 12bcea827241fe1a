/*
 * Loads every download task record whose sequence is not 1, sorts the list by the records' natural
 * order, and passes it to a callback from onSuccess. It is the complement of DownloadListLoader,
 * which takes the sequence 1 records.
 */
package cn.welsadex.course.control.newdonwload.loader;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskListLoader extends BaseTask {
    public interface ListCallback {
        public void onLoaded(List<DownloadTask> entities);
    }

    private List<DownloadTask> tasks;
    private Context context;
    private ListCallback callback;

    public TaskListLoader(Context context, ListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void runInBackground() {
        // Reset on each run, so a logged-out user gets an empty list.
        tasks = new ArrayList<DownloadTask>();
        if (AccountManager.getInstance().isLoggedIn()) {
            List<DownloadTask> all = CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().loadAll();
            for (DownloadTask entity : all) {
                // Records from DownloadHelper2.createDownloadEntity have sequence 0, so they land
                // here.
                if (entity.getSequence() != 1) {
                    tasks.add(entity);
                }
            }
            Collections.sort(tasks);
        }
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onLoaded(tasks);
        }
    }
}
