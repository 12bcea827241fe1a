package cn.welsadex.course.control.events;

/**
 * A recorded video at path is ready. status is the "from" value the recorder was started with.
 */
public class VideoPublishEvent {
    private String path;
    private int status;
    private long duration;
    private int width;
    private int height;

    public VideoPublishEvent(String path, int status, long duration, int width, int height) {
        this.path = path;
        this.status = status;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
