// Stand-in for the IJK player demo's MediaController: the controls over a VideoView. It draws no
// controls; it keeps the screen mode, lock and overlay states, holds a cover image view in its root,
// and turns a tap on its root into the request the shown overlay stands for (play, replay, refresh).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.danmaku.ijk.media.player.IMediaController;
import tv.danmaku.ijk.media.player.IMediaPlayerControl;

public class MediaController implements IMediaController {

    public static final int SCREEN_MODE_NORMAL = 0;
    public static final int SCREEN_MODE_FULL = 1;
    public static final int SCREEN_MODE_PORTRAIT_FULL = 2;

    private final ImageView coverImageView;
    private MediaControllerEventListener eventListener;
    private IMediaPlayerControl player;
    private VideoView videoView;
    private int screenMode = SCREEN_MODE_NORMAL;
    private boolean showing;
    private boolean enabled = true;
    private boolean locked;
    private boolean buffering;
    private boolean errorShown;
    private boolean playOverlayShown;
    private boolean replayShown;

    public MediaController(Context context, View root) {
        coverImageView = new ImageView(context);
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(coverImageView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRootClick();
                }
            });
        }
    }

    private void onRootClick() {
        if (eventListener == null || !enabled || locked) {
            return;
        }
        if (errorShown) {
            eventListener.onRequestRefresh();
        } else if (replayShown) {
            replayShown = false;
            eventListener.onRequestPlay(true);
        } else if (playOverlayShown) {
            playOverlayShown = false;
            eventListener.onRequestPlay(false);
        }
    }

    public void setEventListener(MediaControllerEventListener listener) {
        this.eventListener = listener;
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    @Override
    public void hide() {
        showing = false;
    }

    @Override
    public void show(int timeout) {
        showing = true;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        showing = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void enterFullScreen() {
        screenMode = SCREEN_MODE_FULL;
    }

    @Override
    public void enterPortraitFullScreen() {
        screenMode = SCREEN_MODE_PORTRAIT_FULL;
    }

    @Override
    public void exitFullScreen() {
        screenMode = SCREEN_MODE_NORMAL;
    }

    public boolean isFullScreen() {
        return screenMode != SCREEN_MODE_NORMAL;
    }

    public int getScreenMode() {
        return screenMode;
    }

    @Override
    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void setFileName(String name) {
    }

    @Override
    public void lockScreen(boolean animated) {
        locked = true;
    }

    @Override
    public void unLockScreen() {
        locked = false;
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    @Override
    public void setMediaPlayer(IMediaPlayerControl player) {
        this.player = player;
    }

    public void showBuffingView() {
        buffering = true;
    }

    public void hideBuffingView() {
        buffering = false;
    }

    public void showErrorView() {
        buffering = false;
        errorShown = true;
    }

    public void hideErrorView() {
        errorShown = false;
    }

    public void hideTipOverlay() {
        playOverlayShown = false;
        replayShown = false;
    }

    public void showPlayOverlay() {
        playOverlayShown = true;
        coverImageView.setVisibility(View.VISIBLE);
    }

    public void showReplayView() {
        replayShown = true;
    }
}
