/*
 * Contract for a playback control overlay: showing and hiding it with a timeout, full-screen,
 * portrait and lock modes, size changes, and links to a video view and player control.
 */
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.widget.VideoView;

public interface IMediaController {

    void hide();
    void show(int timeout);
    boolean isShowing();
    void show();
    void setEnabled(boolean enabled);
    void enterFullScreen();
    void enterPortraitFullScreen();
    void exitFullScreen();
    void setVideoView(VideoView videoView);

    void setFileName(String name);

    void lockScreen(boolean isPortrait);
    void unLockScreen();

    void onVideoSizeChange(int w, int h);

    void setMediaPlayer(IMediaPlayerControl player);
}
