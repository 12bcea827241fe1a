package cn.welsadex.course.control.download.cache.event;

import cn.welsadex.course.control.download.cache.DownloadInfo;

/**
 * Event bus events for download related changes
 * 
 */
public class DownloadEvents {

	@SuppressWarnings("unused")
	private static final String TAG = DownloadEvents.class.getSimpleName();

	/** Event to notify download added */
	public static class DownloadAddedEvent {
		public DownloadInfo info;
		
		public DownloadAddedEvent(DownloadInfo info) {
			this.info = info;
		};
	}

	/** Event to notify paused download */
	public static class DownloadPausedEvent {
		public DownloadInfo info;
		public DownloadPausedEvent(DownloadInfo info) {
			this.info = info;
		}
	}

	/** Event to notify download completed */
	public static class DownloadCompletedEvent {
		public DownloadInfo info;
		public DownloadCompletedEvent(DownloadInfo info) {
			this.info = info;
		}
	}

	/** Event to notify download removed (cancelled, deleted) */
	public static class DownloadRemovedEvent {
		public DownloadInfo info;
		public DownloadRemovedEvent(DownloadInfo info) {
			this.info = info;
		}
	}

	/** Event to notify download change */
	public static class DownloadChangedEvent {
		public DownloadInfo info;
		public DownloadChangedEvent(DownloadInfo info) {
			this.info = info;
		}
	}

}
