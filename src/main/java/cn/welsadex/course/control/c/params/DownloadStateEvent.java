package cn.welsadex.course.control.c.params;

/**
 * State of the download taskId: type 0 progress, 1 finished, 2 failed with state.
 */
public class DownloadStateEvent {
    private int type;
    private String taskId;
    private int state;
    private int progress;
    private long size;

    public DownloadStateEvent(int type, String taskId) {
        this.type = type;
        this.taskId = taskId;
    }

    public DownloadStateEvent(int type, String taskId, int state) {
        this(type, taskId);
        this.state = state;
    }

    public DownloadStateEvent(int type, String taskId, int progress, long size) {
        this(type, taskId);
        this.progress = progress;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
