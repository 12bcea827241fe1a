/*
 * Static helpers that remove lectures' downloads from the download provider, then delete the
 * matching records through CourseDownloadManager. Download ids are found per lecture id through
 * PendingDownloadCache. All ids found are marked deleted in one DownloadManagerHelper.delete call.
 */
package cn.welsadex.course.control.download.compat.course;

import android.content.Context;

import cn.welsadex.course.control.download.DownloadManagerHelper;
import cn.welsadex.course.control.download.PendingDownloadCache;
import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadManager;
import cn.welsadex.course.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDownloadCompat {

	private static final String TAG = CourseDownloadCompat.class
			.getSimpleName();

	public static void deleteDownloads(Context context, String... lectureIds) {
		if (context == null || lectureIds == null || lectureIds.length <= 0) {
			return;
		}

		removeFromQueue(context, lectureIds);
		// do the old delete thing
		CourseDownloadManager.getInstance(context).deleteLecturesInTx(
				lectureIds);
	}

	private static long[] getDownloadIds(String... lectureIds) {
		List<Long> ids = new ArrayList<Long>();

		for (int i = 0; i < lectureIds.length; i++) {
			String lectureId = lectureIds[i];

			// Lectures with no cached or pending info add no id. This lookup can also drop a
			// pending entry once the main cache knows the lecture.
			DownloadInfo info = PendingDownloadCache.getInstance()
					.getDownloadInfo(lectureId);
			if (info != null) {
				ids.add(info.id);
			}
		}

		return ArrayUtils.toLongArray(ids);

	}

	/**
	 * 
	 * 删除 下载记录
	 * 
	 * @param context
	 * @param lectureIds
	 */
	public static void deleteDownloadRecords(Context context,
			String... lectureIds) {
		if (context == null || lectureIds == null || lectureIds.length <= 0) {
			return;
		}

		// The given ids are first turned into lecture ids so that their downloads leave the queue.
		// deleteCourses then receives the original ids.
		List<String> tempVideos = CourseDownloadManager.getInstance(context)
				.queryLectureIds(lectureIds);
		String[] datas = ArrayUtils.toStringArray(tempVideos);
		removeFromQueue(context, datas);

		CourseDownloadManager.getInstance(context).deleteCourses(lectureIds);
	}

	private static void removeFromQueue(Context context, String... lectureIds) {
		if (context == null)
			return;

		long[] ids = getDownloadIds(lectureIds);
		// An empty id array does no harm, since delete returns early when given no ids.
		if (ids != null) {
			DownloadManagerHelper.getInstance(context).delete(ids);
		}
	}

}
