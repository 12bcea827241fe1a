package cn.welsadex.course.control.download.manager.event;

import cn.welsadex.course.control.download.manager.DownloadTask;

/**
 * Events of the download manager, each carrying the task concerned.
 */
public class DownloadEvents {

    /** A task started running. */
    public static class StartRunningEvent {
        public final DownloadTask task;

        public StartRunningEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** A task was paused. */
    public static class PauseEvent {
        public final DownloadTask task;

        public PauseEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** A task failed. */
    public static class ErrorEvent {
        public final DownloadTask task;

        public ErrorEvent(DownloadTask task) {
            this.task = task;
        }
    }

    /** A task finished. */
    public static class DownloadCompletedEvent {
        public final DownloadTask task;

        public DownloadCompletedEvent(DownloadTask task) {
            this.task = task;
        }
    }
}
