// Stand-in for LibVLC's Media: one video -- its path, id, saved position and length.
package org.videolan.libvlc;

public class Media {

    private String videoPath;
    private final String videoId;
    private long time;
    private long length;

    public Media(String videoPath, String videoId) {
        this.videoPath = videoPath;
        this.videoId = videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLength() {
        return length;
    }
}
