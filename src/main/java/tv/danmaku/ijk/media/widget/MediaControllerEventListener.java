/*
 * Callbacks an implementer receives to play, pause, refresh, enter or leave landscape or portrait
 * fullscreen, and handle lock-screen clicks.
 */
package tv.danmaku.ijk.media.widget;

public interface MediaControllerEventListener {
    void onRequestPlay(boolean relinquishPauseState);

    void onRequestPause();

    void onRequestRefresh();

    void onRequestEnterFullScreen();

    void onRequestEnterPortraitFullScreen();

    void onRequestExitFullScreen();

    void onLockScreenClick();
}
