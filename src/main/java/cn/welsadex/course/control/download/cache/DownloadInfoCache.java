/*
 * Holds the latest map of core download records and serves them by lecture id as cache
 * DownloadInfo copies. update swaps in the new map, records each task's status in statusById and
 * marks the lookup map stale. get rebuilds that map lazily on its next call. A
 * DownloadListUpdatedEvent is posted only when statuses changed or more than 300 ms have passed
 * since the last post.
 */
package cn.welsadex.course.control.download.cache;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.control.download.cache.event.DownloadListUpdatedEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.utils.Logger;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public class DownloadInfoCache {
	/** 下载信息的内存缓存 */
	private Map<Long, cn.welsadex.course.control.download.core.DownloadInfo> tasks;
	private Map<String, DownloadInfo> infoByUrl;
	/**
	 * Set to false by every update, so the next get rebuilds infoByUrl from tasks. Set to true
	 * once refreshCache has run.
	 */
	private boolean cacheUpToDate;

	private LongSparseArray<StatusEntry> statusById;
	/**
	 * Milliseconds of the last posted event. It starts at 0, so the first update always posts.
	 */
	private long lastUpdateTime;

	private static DownloadInfoCache instance;

	private static final String TAG = DownloadInfoCache.class.getSimpleName();

	public DownloadInfoCache() {
		tasks = new ConcurrentHashMap<Long, cn.welsadex.course.control.download.core.DownloadInfo>();
		infoByUrl = new ConcurrentHashMap<String, DownloadInfo>();
		cacheUpToDate = false;
		lastUpdateTime = 0;
		statusById = new LongSparseArray<StatusEntry>();
	}

	public static DownloadInfoCache getInstance() {
		if (instance == null) {
			synchronized (DownloadInfoCache.class) {
				if (instance == null) {
					instance = new DownloadInfoCache();
				}
			}
		}

		return instance;
	}

	private DownloadInfo findCached(String url) {
		if (url == null)
			return null;

		if (!cacheUpToDate) {
			refreshCache();
		}

		return infoByUrl.get(url);
	}

	private void refreshCache() {
		infoByUrl.clear();

		for (Iterator<cn.welsadex.course.control.download.core.DownloadInfo> iterator = tasks
				.values().iterator(); iterator.hasNext();) {
			cn.welsadex.course.control.download.core.DownloadInfo taskInfo = iterator
					.next();

			// Deleted tasks are skipped, so get returns null for them. If two tasks share a
			// lectureId, whichever the iteration reaches last wins.
			if (!taskInfo.deleted) {
				infoByUrl.put(taskInfo.lectureId, new DownloadInfo(
						taskInfo));
			}
		}

		Log.d("water", "update cache mCacheIsUptodate " + cacheUpToDate);
		cacheUpToDate = true;
	}

	private void rebuildStatusMap(
			Map<Long, cn.welsadex.course.control.download.core.DownloadInfo> newTasks) {
		statusById.clear();
		for (Iterator<cn.welsadex.course.control.download.core.DownloadInfo> iterator = newTasks
				.values().iterator(); iterator.hasNext();) {
			cn.welsadex.course.control.download.core.DownloadInfo taskInfo = iterator
					.next();
			statusById.put(taskInfo.id, new StatusEntry(taskInfo.status));
		}
	}

	private boolean needsRebuild(
			Map<Long, cn.welsadex.course.control.download.core.DownloadInfo> newTasks) {
		// Example: a post at 1000 ms sets lastUpdateTime to 1000. An unchanged update at 1200 ms
		// does not post. One at 1400 ms does, because 400 exceeds 300.
		return (System.currentTimeMillis() - lastUpdateTime) > 300L
				|| hasChanged(newTasks);
	}

	private boolean hasChanged(
			Map<Long, cn.welsadex.course.control.download.core.DownloadInfo> newTasks) {
		// Compares against the snapshot from the previous update. Any of these counts as a change:
		// a different task count, an unknown id, a changed status, or any task flagged deleted.
		if (newTasks.size() != statusById.size())
			return true;

		for (Iterator<cn.welsadex.course.control.download.core.DownloadInfo> iterator = newTasks
				.values().iterator(); iterator.hasNext();) {
			cn.welsadex.course.control.download.core.DownloadInfo newInfo = iterator
					.next();
			StatusEntry oldInfo = statusById.get(newInfo.id);

			if (oldInfo == null)
				return true;

			if (oldInfo.status != newInfo.status)
				return true;

			if (newInfo.deleted)
				return true;
		}

		return false;
	}

	public DownloadInfo get(String url) {
		return findCached(url);
	}

	public void update(
			Map<Long, cn.welsadex.course.control.download.core.DownloadInfo> newTasks) {
		// This check must run before rebuildStatusMap, because the rebuild overwrites the old
		// snapshot the check compares against.
		boolean needsPost = needsRebuild(newTasks);

		rebuildStatusMap(newTasks);
		tasks = newTasks;
		cacheUpToDate = false;

		if (needsPost) {
			lastUpdateTime = System.currentTimeMillis();
			EventBus.getDefault().post(new DownloadListUpdatedEvent());
		}
	}
	
	@SuppressWarnings("unused")
	public void onEvent(UserChangeEvent event) {
		// Clears the status snapshot and the lookup map. It leaves tasks, lastUpdateTime and the
		// up-to-date flag as they are.
		Logger.debug(TAG, "user logout ");
		statusById.clear();
		infoByUrl.clear();
	}

	/**
	 * time-optimized mapping
	 * from download task id, we can know task current status. This
	 * is saving time when comparing two-updates.
	 */
	private class StatusEntry {

		/** status of DownloadInfo */
		int status;
		
		public StatusEntry(int oStatus) {
			this.status = oStatus;
		}
	}
}
