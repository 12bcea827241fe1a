// Stand-in for the IJK player's IjkLibLoader: loads one of the player's native libraries.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
