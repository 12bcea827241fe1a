package cn.welsadex.course.control.player;

import java.util.HashMap;
import java.util.Map;

/**
 * One played source: the video id (or the file path for a local file), the path handed to the
 * player, and the position reached, which PlayerManager keeps.
 */
public class PlayItem {

    private final String videoId;
    private final String path;
    private String verifyCode;
    long position;

    public PlayItem(String videoId, String path) {
        this.videoId = videoId;
        this.path = path;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPath() {
        return path;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Request headers for the player: the verify code of a protected downloaded lecture, or null.
     */
    public Map<String, String> getHeaders() {
        if (verifyCode == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("verifyCode", verifyCode);
        return headers;
    }

    /**
     * The position reached in milliseconds.
     */
    public long getPosition() {
        return position;
    }
}
