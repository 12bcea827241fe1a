/*
 * Flat copy of one download, built either empty or from a core DownloadInfo. If the source is
 * null, the defaults stay in place: -1 status, -1 current bytes and -2 total bytes.
 */
package cn.welsadex.course.control.download.cache;

/**
 * Download information
 */
public class DownloadInfo {
	public long id;
	public int status = -1;
	public long currentBytes = -1;
	public long totalBytes = -2;
	public long resumeOffset = 0;
	public String filePath = null;

	public String title;
	public String url;
	public int reason;//下载类型
	public String fileName;//videoId;

	public DownloadInfo(){

	}
	public DownloadInfo(cn.welsadex.course.control.download.core.DownloadInfo info){
	    if(info != null) {
		    this.id = info.id;
		    status = info.status;
		    currentBytes = info.currentBytes;
		    totalBytes = info.totalBytes;
		    // Several fields are renamed on the copy: uri becomes filePath, lastUpdateTime becomes
		    // resumeOffset, lectureId becomes url, downloadType becomes reason and videoId becomes
		    // fileName.
		    filePath = info.uri;
		    title = info.title;
		    resumeOffset = info.lastUpdateTime;
		    url = info.lectureId;
		    reason = info.downloadType;
		    fileName = info.videoId;
	    }
	}

	@Override
	public String toString() {
		return "id :" + id + " mStatus :" + status + " mCurrentBytes:"
				+ currentBytes + " mTotalBytes:" + totalBytes;
	}
}
