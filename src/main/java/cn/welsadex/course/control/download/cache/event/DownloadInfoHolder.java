/*
 * Wraps one cache DownloadInfo, stored in a private field at construction.
 */
package cn.welsadex.course.control.download.cache.event;

import cn.welsadex.course.control.download.cache.DownloadInfo;

public class DownloadInfoHolder {

	private static final String TAG = DownloadInfoHolder.class.getSimpleName();

	private DownloadInfo info;

	public DownloadInfoHolder(DownloadInfo info) {
		this.info = info;
	}

}
