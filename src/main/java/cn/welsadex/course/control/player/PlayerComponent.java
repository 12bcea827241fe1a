package cn.welsadex.course.control.player;

/**
 * A part of a screen that follows the video player (VideoPlayer.addComponent): told when playback
 * stops or resumes, when the controls show or hide, when a pause or stop is asked for, and when
 * the player enters or leaves full screen.
 */
public interface PlayerComponent {

    void onStopped();

    void onResumed();

    void onOverlayShown();

    void onOverlayHidden();

    void onPauseRequested();

    void onStopRequested();

    void onEnterFullScreen();

    void onExitFullScreen();
}
