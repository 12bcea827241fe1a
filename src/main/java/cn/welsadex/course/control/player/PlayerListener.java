package cn.welsadex.course.control.player;

/**
 * The screen that hosts a VideoPlayer (VideoPlayer.attachListener): it hides its header bar while
 * the player is full screen and shows it again after, and shows its own play, replay and error
 * overlays over the player.
 */
public interface PlayerListener {

    void hideHeaderBar();

    void showHeaderBar();

    void stopPlayerIfPlaying();

    void showReplayOverlay();

    void showErrorOverlay();

    void onPlayerReleased();

    void onPlayStarted();

    void onPlayCompleted();

    void onPlayerError();
}
