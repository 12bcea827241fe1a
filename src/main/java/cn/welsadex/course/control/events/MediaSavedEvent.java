package cn.welsadex.course.control.events;

/**
 * A trimmed video was saved to path from the video at srcPath. status is the "from" value the
 * trim screen was started with (0 album and preview, 1 editor).
 */
public class MediaSavedEvent {
    private int status;
    private String path;
    private String srcPath;
    private long duration;

    public MediaSavedEvent(int status, String path, String srcPath, long duration) {
        this.status = status;
        this.path = path;
        this.srcPath = srcPath;
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public long getDuration() {
        return duration;
    }
}
