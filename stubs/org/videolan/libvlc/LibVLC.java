// Stand-in for LibVLC's LibVLC: a player that decodes and shows nothing but keeps its state -- the
// media, playing or paused, the position -- and reports playing, paused and stopped through the
// EventHandler.
package org.videolan.libvlc;

import java.util.HashMap;
import java.util.Map;

public class LibVLC {

    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    private int hardwareAcceleration;
    private String mrl;
    private boolean playing;
    private long time;

    public int getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    /** Keeps the code that unlocks a video for playback. */
    public void addVerifyCode(String videoId, String verifyCode) {
        verifyCodes.put(videoId, verifyCode);
    }

    public void playMRL(String mrl) {
        this.mrl = mrl;
        this.time = 0;
        setPlaying(true);
    }

    public void playPreviewMRL(Media media) {
        playMRL(media.getVideoPath());
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Pauses a playing media, or plays a paused one. */
    public void pause() {
        if (mrl != null) {
            setPlaying(!playing);
        }
    }

    public void stop() {
        mrl = null;
        time = 0;
        playing = false;
        EventHandler.getInstance().callback(EventHandler.MEDIA_PLAYER_STOPPED);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.max(0, time);
    }

    /** Nothing is decoded, so the length is not known: 0. */
    public long getLength() {
        return 0;
    }

    public static void sendMouseEvent(int action, int button, int x, int y) {
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        EventHandler.getInstance().callback(playing ? EventHandler.MEDIA_PLAYER_PLAYING : EventHandler.MEDIA_PLAYER_PAUSED);
    }
}
