package cn.welsadex.course.control.download.task.event;

import cn.welsadex.course.control.download.manager.DownloadTask;

/**
 * A task was paused until Wi-Fi is back.
 */
public class DownloadPausedEvent {
    private DownloadTask task;

    public DownloadPausedEvent(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }
}
