/*
 * Answers download lookups by lecture id. When the shared DownloadInfoCache has no entry, it falls
 * back to a map from lecture id to download id. The single instance registers on the default
 * EventBus when created. A UserChangeEvent unregisters it and drops the instance, so the next
 * getInstance builds a fresh, empty one.
 */
package cn.welsadex.course.control.download;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.download.cache.DownloadInfoCache;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 缓存记录被删除之后, 仍然在下载队列中的数据
 *
 */
public class PendingDownloadCache {
	private Map<String, Long> pendingIds;

	private static PendingDownloadCache instance;

	private static final String TAG = PendingDownloadCache.class.getSimpleName();

	private PendingDownloadCache() {
		pendingIds = new HashMap<String, Long>();
		EventBus.getDefault().register(this);
	}

	public static PendingDownloadCache getInstance() {

		if (instance == null) {
			synchronized (PendingDownloadCache.class) {
				if (instance == null) {
					instance = new PendingDownloadCache();
				}
			}
		}

		return instance;
	}

	public DownloadInfo getDownloadInfo(String lectureId) {
		DownloadInfo info = DownloadInfoCache.getInstance().get(lectureId);

		Long id = pendingIds.get(lectureId);
		if (id != null) {
			// If a pending id exists but nothing is cached, a placeholder is returned with that
			// id, zero progress and a total of -1. Once the cache has the lecture, the pending
			// entry is removed and the cached object is returned.
			if (info == null) {
				info = new DownloadInfo();
				info.id = id;
				info.currentBytes = 0;
				info.status = 189;
				info.totalBytes = -1;
			} else {
				// 移除没用的数据
				pendingIds.remove(lectureId);
			}
		}

		return info;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		EventBus.getDefault().unregister(this);
	}

	// ****************************** EVENT *************************************/
	public void onEvent(UserChangeEvent event) {
		Logger.debug(TAG, " user log out");
		EventBus.getDefault().unregister(this);
		instance = null;
	}
}
