package cn.welsadex.course.control.download.manager;

import android.database.Cursor;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.download.core.DownloadContract;

import java.util.HashMap;
import java.util.Map;

/**
 * The lecture downloads of the legacy download core, read from its provider and keyed by download
 * id (the lecture id of the row). Rows marked deleted are left out.
 */
public class DownloadManager {
    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public Map<String, DownloadTask> getTasks() {
        Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
        Cursor cursor = MainApplication.getAppContext().getContentResolver().query(DownloadContract.ALL_CONTENT_URI,
                new String[]{"lecture_ID", "title", "status"}, "deleted != '1'", null, "_id ASC");
        if (cursor == null) {
            return tasks;
        }
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.lectureId = cursor.getString(0);
                task.downloadId = task.lectureId;
                task.name = cursor.getString(1);
                task.status = cursor.getInt(2);
                if (task.downloadId != null) {
                    tasks.put(task.downloadId, task);
                }
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    public DownloadTask getTask(String downloadId) {
        return getTasks().get(downloadId);
    }
}
