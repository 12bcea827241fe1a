// Stand-in for the IJK player's VideoView: a player that decodes and shows nothing but keeps its
// state -- the path, playing or paused, position, looping, layout -- and tells its listeners when
// playback starts or stops.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayerControl;

public class VideoView extends View implements IMediaPlayerControl {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private String path;
    private Map<String, String> headers;
    private int state = STATE_IDLE;
    private int stateBeforeSuspend = STATE_IDLE;
    private long position;
    private boolean looping;
    private int videoLayout;
    private boolean needDrawBg = true;
    private MediaController mediaController;

    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPlayStateListener onPlayStateListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoPath(String path) {
        setVideoPath(path, null);
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
        this.position = 0;
        setState(path == null || path.length() == 0 ? STATE_IDLE : STATE_PREPARED);
    }

    @Override
    public void start() {
        if (path != null && path.length() > 0) {
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void suspend() {
        stateBeforeSuspend = state;
        pause();
    }

    public void resume() {
        if (stateBeforeSuspend == STATE_PLAYING) {
            start();
        }
        stateBeforeSuspend = STATE_IDLE;
    }

    public void stopPlayback() {
        position = 0;
        setState(STATE_IDLE);
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            path = null;
            headers = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED;
    }

    /** Nothing is decoded, so the length of the video is not known: 0. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(long position) {
        this.position = Math.max(0, position);
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoLayout(int layout) {
        this.videoLayout = layout;
    }

    public int getVideoLayout() {
        return videoLayout;
    }

    /** Portrait full screen suits portrait videos; with no decoded video there is none. */
    public boolean hasPortraitFullScreenMode() {
        return false;
    }

    public void setNeedDrawBg(boolean needDrawBg) {
        this.needDrawBg = needDrawBg;
    }

    public void setMediaController(MediaController controller) {
        this.mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setVideoView(this);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnPlayStateListener(IMediaPlayer.OnPlayStateListener listener) {
        this.onPlayStateListener = listener;
    }

    private void setState(int newState) {
        boolean wasPlaying = state == STATE_PLAYING;
        state = newState;
        boolean playing = state == STATE_PLAYING;
        if (wasPlaying != playing && onPlayStateListener != null) {
            onPlayStateListener.onStateChanged(playing);
        }
    }
}
