// Stand-in for the IJK player's IjkMediaPlayer: there is no native player on the JVM, so loading its
// libraries does nothing (the stand-in VideoView needs none).
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }
}
