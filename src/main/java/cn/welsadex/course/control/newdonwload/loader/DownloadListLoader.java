/*
 * Builds the combined list of download items and hands it to a callback. runInBackground merges
 * task records with sequence 1 and the courses that CourseDownloadManager reports as ready, and
 * onSuccess delivers the result.
 */
package cn.welsadex.course.control.newdonwload.loader;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadManager;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.control.newdonwload.ui.DownloadItem;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadListLoader extends BaseTask {
	public interface ListCallback {
		public void onLoaded(List<DownloadItem> entities);
	}

    /**
     * Rebuilt from scratch on each run and read by onSuccess; it stays empty when the user is
     * logged out.
     */
    private List<DownloadItem> items;
	private Context context;
	private ListCallback callback;

	public DownloadListLoader(Context context, ListCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void runInBackground() {
        items = new ArrayList<DownloadItem>();
		if (AccountManager.getInstance().isLoggedIn()) {
			List<DownloadTask> all = CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().loadAll();

            for (DownloadTask entity : all) {
                // Only sequence 1 records appear here; TaskListLoader takes all the others.
                if (entity.getSequence() == 1) {
                    DownloadItem item = new DownloadItem();
                    item.setChecked(false);
                    item.setRecord(entity);
                    items.add(item);
                }
            }

            List<CourseDownloadEntity> allCourses = CourseDownloadManager.getInstance(context).getAllCourses();
            for (CourseDownloadEntity entity : allCourses) {
                if (CourseDownloadManager.getInstance(context).isCourseReady(entity.getCourseId())) {
                    DownloadItem item = new DownloadItem();
                    // Course manager entries start checked, while task records start unchecked.
                    item.setChecked(true);
                    item.setEntity(entity);
                    items.add(item);
                }
            }

			// Both sources are ordered together by DownloadItem's own comparison.
			Collections.sort(items);
		}
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onSuccess() {
		if (callback != null) {
            callback.onLoaded(items);
		}
	}
}
